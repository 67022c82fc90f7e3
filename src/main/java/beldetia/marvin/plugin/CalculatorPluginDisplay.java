package beldetia.marvin.plugin;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.gui.ResultView;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * The result view of a calculator plugin; the host stores the result after each run.
 */
public class CalculatorPluginDisplay {

    protected ArrayList resultMolList = new ArrayList();
    protected Component parent = null;
    private CalculatorPlugin plugin = null;

    public void setPlugin(CalculatorPlugin plugin) {
        this.plugin = plugin;
    }


    public CalculatorPlugin getPlugin() {
        return plugin;
    }


    public void setParent(Component parent) {
        this.parent = parent;
    }


    // removes the last stored result
    public void pop() {
        if (resultMolList.size() > 0) {
            resultMolList.remove(resultMolList.size() - 1);
        }
    }


    public void clear() {
        resultMolList.clear();
    }


    // the first result molecule with its property text
    public Component getResultComponent() throws PluginException {
        if (resultMolList.isEmpty()) {
            return null;
        }
        ResultView resultView = createResultView(plugin.getProductName(), parent instanceof MolPanel? (MolPanel)parent : null);
        Molecule molecule = (Molecule)resultMolList.get(0);
        resultView.setTopMolViewer(molecule, getPropertyText(molecule));
        resultView.build();
        return resultView;
    }


    protected ResultView createResultView(String title, MolPanel molPanel) {
        return new ResultView(title);
    }


    protected String[] getLabels(double[] values) {
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = String.valueOf(values[i]);
        }
        return labels;
    }


    // the result properties of the molecule, one "name: value" line each
    protected String getPropertyText(Molecule molecule) {
        String text = "";
        for (Map.Entry<Object, Object> entry : molecule.getAtomContainer().getProperties().entrySet()) {
            if (!entry.getKey().toString().startsWith("cdk:")) {
                text += entry.getKey() + ": " + entry.getValue() + "\n";
            }
        }
        return text.trim();
    }


    // the pattern's columns as header, then a row per label with a column per data array
    protected String getTableText(String pattern, String[] rowLabels, double[][] data) {
        String text = "";
        for (String column : pattern.substring(1).split("\\|")) {
            text += String.format("|%6s", column.trim());
        }
        for (int row = 0; row < rowLabels.length; row++) {
            text += String.format("\n|%6s", rowLabels[row]);
            for (double[] column : data) {
                text += String.format(Locale.US, "|%6.2f", column[row]);
            }
        }
        return text;
    }
}
