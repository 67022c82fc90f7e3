package beldetia;

import beldetia.marvin.calculations.MajorMicrospeciesPlugin;
import beldetia.marvin.calculations.MajorMicrospeciesPluginOutput;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Does the host's part: runs a plugin with its output on molecules given as SMILES.
 * Usage: majormicrospecies [name=value ...] SMILES...
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Properties parameters = new Properties();
        List<Molecule> molecules = new ArrayList<Molecule>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].matches("[a-z][A-Za-z]*=.*")) {
                parameters.setProperty(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
            }
            else {
                molecules.add(Molecule.fromSmiles(args[i]));
            }
        }
        try {
            if (args.length > 0 && args[0].equals("majormicrospecies")) {
                majorMicrospecies(parameters, molecules);
            }
            else {
                throw new PluginException("Usage: majormicrospecies [name=value ...] SMILES...");
            }
        }
        catch (PluginException exc) {
            System.err.println(exc.getMessage());
            System.exit(1);
        }
    }


    static void majorMicrospecies(Properties parameters, List<Molecule> molecules) throws PluginException {
        MajorMicrospeciesPlugin plugin = new MajorMicrospeciesPlugin();
        MajorMicrospeciesPluginOutput output = new MajorMicrospeciesPluginOutput();
        output.setPlugin(plugin);
        plugin.setParameters(parameters);
        output.setParameters(parameters);
        for (Molecule molecule : molecules) {
            plugin.setMolecule(molecule);
            if (!plugin.run()) {
                System.err.println(plugin.getErrorMessage());
            }
            if (output.isMolecular()) {
                for (Molecule result : output.getResultMolecules(molecule)) {
                    System.out.print(plugin.getResultAsString("major-ms", 0, result));
                }
            }
            else {
                System.out.println(output.getResult(molecule));
            }
        }
    }
}
