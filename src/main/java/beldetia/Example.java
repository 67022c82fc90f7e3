/*
 * Runs one of two calculator plugins from the command line and prints or shows the result. The
 * first argument picks the calculation, and each later argument is either a name=value parameter
 * or a SMILES string. Both calculations share the same order of calls: the parameters go to the
 * plugin, then each molecule is set and run in turn. The major microspecies results go to standard
 * output, while the isoelectric point results are stored in a display and shown in a window once
 * every molecule is done.
 */
package beldetia;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.calculations.IsoelectricPointPlugin;
import beldetia.marvin.calculations.IsoelectricPointPluginDisplay;
import beldetia.marvin.calculations.MajorMicrospeciesPlugin;
import beldetia.marvin.calculations.MajorMicrospeciesPluginOutput;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import javax.swing.JFrame;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Does the host's part for a plugin on molecules given as SMILES:
 * majormicrospecies|isoelectricpoint [name=value ...] SMILES...
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Properties parameters = new Properties();
        List<Molecule> molecules = new ArrayList<Molecule>();
        for (int i = 1; i < args.length; i++) {
            // An argument counts as a parameter when it starts with a lowercase letter, then
            // letters, then '='. For example "chargecalc=true" is a parameter, while "CC(=O)O"
            // starts uppercase and becomes a molecule.
            if (args[i].matches("[a-z][A-Za-z]*=.*")) {
                // The two-way split keeps any further '=' in the value, so "a=b=c" stores "b=c"
                // under "a".
                parameters.setProperty(args[i].split("=")[0], args[i].split("=", 2)[1]);
            }
            else {
                molecules.add(Molecule.fromSmiles(args[i]));
            }
        }
        try {
            // Any command other than "majormicrospecies" falls through to the isoelectric point
            // calculation.
            if (args[0].equals("majormicrospecies")) {
                majorMicrospecies(parameters, molecules);
            }
            else {
                isoelectricPoint(parameters, molecules);
            }
        }
        catch (PluginException exc) {
            // A plugin failure prints only its message and ends the process with exit status 1.
            System.err.println(exc.getMessage());
            System.exit(1);
        }
    }


    static void majorMicrospecies(Properties parameters, List<Molecule> molecules) throws PluginException {
        MajorMicrospeciesPlugin plugin = new MajorMicrospeciesPlugin();
        MajorMicrospeciesPluginOutput output = new MajorMicrospeciesPluginOutput();
        output.setPlugin(plugin);
        // The plugin and the output get the same parameter set, so both read the same options.
        plugin.setParameters(parameters);
        output.setParameters(parameters);
        for (Molecule molecule : molecules) {
            plugin.setMolecule(molecule);
            // A failed run only prints the plugin's error message, and the output for that
            // molecule is still printed.
            if (!plugin.run()) {
                System.err.println(plugin.getErrorMessage());
            }
            if (output.isMolecular()) {
                for (Molecule result : output.getResultMolecules(molecule)) {
                    // Printed without a newline, so the string is expected to carry its own line
                    // breaks.
                    System.out.print(plugin.getResultAsString("major-ms", 0, result));
                }
            }
            else {
                System.out.println(output.getResult(molecule));
            }
        }
    }


    // stores each result under the display's progress monitor, then shows the display's view
    static void isoelectricPoint(Properties parameters, List<Molecule> molecules) throws PluginException {
        IsoelectricPointPlugin plugin = new IsoelectricPointPlugin();
        IsoelectricPointPluginDisplay display = new IsoelectricPointPluginDisplay();
        JFrame frame = new JFrame("Isoelectric point");
        display.setPlugin(plugin);
        display.setParent(frame);
        plugin.setParameters(parameters);
        // The frame is both the display's parent and the owner of the progress monitor.
        MProgressMonitor monitor = display.getProgressMonitor(frame);
        for (int i = 0; i < molecules.size(); i++) {
            // The multiplication comes before the integer division, so 4 molecules give 0, 25, 50,
            // 75. An empty list skips the loop and never divides by zero.
            monitor.setProgress(100 * i / molecules.size());
            plugin.setMolecule(molecules.get(i));
            plugin.run();
            // Stores the result right after each run, before the next setMolecule replaces the
            // plugin's input.
            display.store();
        }
        monitor.close();
        // The result component is built only after all molecules are stored and the monitor is
        // closed.
        frame.add(display.getResultComponent());
        // Closing the window ends the whole program.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
