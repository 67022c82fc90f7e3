/*
 * Checks IsoelectricPointPluginDisplay by running IsoelectricPointPlugin on SMILES molecules and
 * storing each result in the display. The display's component tree is then flattened into text:
 * labels and text areas give their text, and an MChart gives its private range, read by
 * reflection. Tests compare prefixes, suffixes and fragments of that text, and exercise pop and
 * clear between runs. JUnit builds a new instance for each test method, so each test starts with a
 * fresh plugin and display.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.util.MChart;
import beldetia.struc.Molecule;
import org.junit.Test;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;

import static org.junit.Assert.*;

public class IsoelectricPointPluginDisplayTest {

    /**
     * The display keeps every stored result across the show calls of one test, which
     * severalMoleculesPopAndClear depends on.
     */
    IsoelectricPointPlugin plugin = new IsoelectricPointPlugin();
    IsoelectricPointPluginDisplay display = new IsoelectricPointPluginDisplay();

    // runs and stores each molecule as the example host does, and returns the view's texts
    String show(String chargeCalc, String... smiles) throws Exception {
        Properties parameters = new Properties();
        parameters.setProperty("chargecalc", chargeCalc);
        display.setPlugin(plugin);
        plugin.setParameters(parameters);
        for (String s : smiles) {
            plugin.setMolecule(Molecule.fromSmiles(s));
            plugin.run();
            display.store();
        }
        return texts(display.getResultComponent());
    }

    static String texts(Component component) throws Exception {
        // range is private, so it is read by reflection and printed as "chart min max" with two
        // decimals.
        Field range = MChart.class.getDeclaredField("range");
        range.setAccessible(true);
        String text = component instanceof JLabel? ((JLabel)component).getText() + "\n"
                    : component instanceof JTextArea? ((JTextArea)component).getText() + "\n"
                    : component instanceof MChart? String.format("chart %.2f %.2f\n",
                            Arrays.stream((double[])range.get(component)).boxed().toArray()) : "";
        // Walks the tree depth first, writing a parent's text before its children's in component
        // order; the expected strings follow that order.
        for (Component child : component instanceof Container? ((Container)component).getComponents() : new Component[0]) {
            text += texts(child);
        }
        return text;
    }

    @Test
    public void oneMolecule() throws Exception {
        String view = show("true", "NCC(=O)O");
        assertTrue(view, view.startsWith("pI: 5.95\n|    pH|   chg\n|   0.0|  0.99\n|   0.5|  0.98\n"));
        assertTrue(view, view.endsWith("|  14.0| -1.00\nchart -1.00 0.99\n"));
    }

    @Test
    public void severalMoleculesPopAndClear() throws Exception {
        String view = show("true", "NCC(=O)O", "NCCCCC(N)C(=O)O", "NC(CC(=O)O)C(=O)O");
        assertTrue(view, view.contains("pI: 5.95\n|    pH|  chg1|  chg2|  chg3\n|   0.0|  0.99|  1.99|  0.99\n"));
        assertTrue(view, view.endsWith("chart -2.00 1.99\npI: 5.95\npI: 10.15\npI: 3.20\n"));
        display.pop();
        // After pop, the table lists only the first two charge columns.
        assertTrue(view, texts(display.getResultComponent()).contains("|  chg1|  chg2\n|   0.0|  0.99|  1.99\n"));
        display.clear();
        // After clear, no result component remains, and the next show starts a single-column
        // table.
        assertNull(display.getResultComponent());
        view = show("true", "NC(CC(=O)O)C(=O)O");
        assertTrue(view, view.contains("|   chg\n|   0.0|  0.99\n") && view.contains("|   3.0|  0.08\n"));
    }

    @Test
    public void withoutChargeCalculation() throws Exception {
        // With chargecalc false, only the pI label appears, with no table or chart.
        assertEquals("pI: 5.95\n", show("false", "NCC(=O)O"));
    }
}
