/*
 * Shows isoelectric point calculator results in a Swing result view. store() appends the plugin's
 * result molecule to resultMolList and its charge distribution to chargeDistributions, so both
 * lists grow together and index i in each refers to the same stored run. pop() and clear() call
 * the base versions and then trim the charge list the same way. getResultComponent() uses the base
 * display unless charge calculation is on. Otherwise it builds a pH-by-charge table and, if the
 * chart module loads, a chart over the same numbers.
 */
package beldetia.marvin.calculations;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.CalculatorPluginDisplay;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.gui.ResultView;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.util.ArrayList;

public class IsoelectricPointPluginDisplay extends CalculatorPluginDisplay {

    /**
     * One double[] per stored molecule, in store order; getResultComponent copies it into a
     * double[][], so any element that is not a double[] makes toArray throw ArrayStoreException.
     */
    private ArrayList chargeDistributions = null;


    /**
     * Returns the progress monitor component which is associated to the Calculator Plugin Display component
     */
    public MProgressMonitor getProgressMonitor(Component parent) {
        return new MDialogProgressMonitor(parent, "Isoelectric point");
    }


    /**
     * Redefining the method.
     */
    public void pop() {
        super.pop();
        if (chargeDistributions != null && chargeDistributions.size() > 0) {
            // Drops only the newest distribution; a null or empty list is left untouched.
            chargeDistributions.remove(chargeDistributions.size()-1);
        }
    }


    /**
     * Removes the previously stored results from memory.
     */
    public void clear() {
        super.clear();
        if (chargeDistributions != null) {
            chargeDistributions.clear();
        }
    }


    public void store() throws PluginException {
        IsoelectricPointPlugin currentPlugin = (IsoelectricPointPlugin)getPlugin();
        Molecule resultMolecule = currentPlugin.getResultMolecule();
        // A null result molecule stores nothing, so neither list grows and they stay the same
        // length.
        if (resultMolecule != null) {
            if (resultMolList == null) {
                resultMolList = new ArrayList();
            }
            resultMolList.add(resultMolecule);

            if (chargeDistributions == null) {
                chargeDistributions = new ArrayList();
            }
            chargeDistributions.add(currentPlugin.getChargeDistribution());
        }
    }


    public Component getResultComponent() throws PluginException {
        IsoelectricPointPlugin currentPlugin = (IsoelectricPointPlugin)getPlugin();
        if (!currentPlugin.isChargeCalc()) {
            return super.getResultComponent();
        }

        // With nothing stored the method returns null rather than an empty view.
        if (resultMolList == null || resultMolList.isEmpty()) {
            return null;
        }

        ResultView resultView = createResultView("Isoelectric Point",
                                                 parent instanceof MolPanel? (MolPanel)parent : null);

        int chargeCount = resultMolList.size();
        String pattern = "| pH";
        // Column header: one "chg" column for a single molecule, else numbered columns, e.g. three
        // stored molecules give "| pH|chg1|chg2|chg3".
        if (chargeCount == 1) {
            pattern += "| chg";
        }
        else {
            for (int i = 1; i <= chargeCount; i++) {
                pattern += "|chg"+i;
            }
        }

        double[][] rawData = new double[chargeDistributions.size()][];
        chargeDistributions.toArray(rawData);
        String[] rowLabels = getLabels(currentPlugin.getpHs());
        Molecule molecule = (Molecule)resultMolList.get(0);
        String mainText = getPropertyText(molecule);
        resultView.setTopMolViewer(molecule, mainText);
        resultView.setBottomTextArea(getTableText(pattern, rowLabels, rawData));
        resultView.setMenu();

        MarvinModule chart = (MarvinModule)MarvinModule.load("MChart", null);
        if (chart != null) {
            chart.modfunc(new Object[] {"setTitle", "Charge"});
            chart.modfunc(new Object[] {"setSampleLabels", rowLabels});
            chart.modfunc(new Object[] {"setSampleValues", rawData});

            // Starting at +infinity and -infinity lets the first value set both bounds, e.g. rows
            // {-1.2, 0.5} and {2.0} give [-1.2, 2.0]; if every row is empty the range stays
            // infinite.
            double[] range = new double[] {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
            for (double[] row : rawData) {
                for (double value : row) {
                    range[0] = Math.min(range[0], value);
                    range[1] = Math.max(range[1], value);
                }
            }
            chart.modfunc(new Object[] {"setRange", range});

            // Legend images and texts are set only when there is more than one molecule; entry 0
            // reuses mainText already computed for molecule 0.
            if (chargeCount > 1) {
                Molecule[] images = new Molecule[chargeCount];
                resultMolList.toArray(images);
                chart.modfunc(new Object[] {"setLegendImages", images});

                String[] legendTexts = new String[chargeCount];
                legendTexts[0] = mainText;
                for (int i = 1; i < chargeCount; i++) {
                    legendTexts[i] = getPropertyText(images[i]);
                }
                chart.modfunc(new Object[] {"setLegendTexts", legendTexts});

                chart.modfunc(new Object[] {"setSampleHighlightOn", new Boolean(false)});
            }

            resultView.setChart(chart);
        }
        else {
            // A missing chart module is only logged; the view is still built, just without a
            // chart.
            System.err.println("Could not load chart.jar.");
        }

        resultView.build();
        return resultView;
    }
}
