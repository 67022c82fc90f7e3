/*
 * Titled panel built in two steps: the setters create the parts, then build lays them out.
 * setTopMolViewer creates the molecule panel with its centred label. setBottomTextArea and
 * setChart supply the optional lower parts, and setMenu adds a copy menu to the text area. build
 * adds the top part as is, so setTopMolViewer must come before it.
 */
package beldetia.marvin.plugin.gui;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.Molecule;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

/**
 * A result panel: a molecule with its text on top, a text area and a chart below.
 */
public class ResultView extends JPanel {

    private JPanel top = null;
    private JTextArea textArea = null;
    private MarvinModule chart = null;

    public ResultView(String title) {
        super(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(title));
    }


    public void setTopMolViewer(Molecule molecule, String text) {
        top = new JPanel(new BorderLayout());
        top.add(new MolPanel(molecule));
        top.add(new JLabel(text, JLabel.CENTER), BorderLayout.SOUTH);
    }


    public void setBottomTextArea(String text) {
        textArea = new JTextArea(text);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        textArea.setEditable(false);
    }


    // a popup menu on the text area that copies its text
    public void setMenu() {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem copy = menu.add("Copy table");
        copy.addActionListener(event -> {
            // Selects everything first, so the whole text is copied whatever the user had
            // selected.
            textArea.selectAll();
            textArea.copy();
        });
        textArea.setComponentPopupMenu(menu);
    }


    public void setChart(MarvinModule chart) {
        this.chart = chart;
    }


    public void build() {
        // One row with as many columns as parts are added, so a text area and a chart share the
        // width equally.
        JPanel bottom = new JPanel(new GridLayout(1, 0));
        if (textArea != null) {
            bottom.add(new JScrollPane(textArea));
        }
        if (chart != null) {
            bottom.add(chart);
        }
        // The molecule goes north and the bottom row takes the centre, filling the remaining
        // space.
        add(top, BorderLayout.NORTH);
        add(bottom);
    }
}
