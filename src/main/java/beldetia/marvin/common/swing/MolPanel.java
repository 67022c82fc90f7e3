/*
 * Swing panel that keeps its own clone of a molecule and draws it with the CDK depiction
 * generator.
 */
package beldetia.marvin.common.swing;

import beldetia.struc.Molecule;
import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.exception.CDKException;

import javax.swing.JPanel;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A panel that draws a molecule.
 */
public class MolPanel extends JPanel {

    private Molecule molecule;

    public MolPanel(Molecule molecule) {
        // Drawing uses this clone, not the caller's molecule.
        this.molecule = molecule.cloneMoleculeWithDocument();
        setPreferredSize(new Dimension(200, 150));
    }


    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        try {
            // A new depiction is made on each paint at the panel's current size, so resizing
            // rescales the drawing.
            g.drawImage(new DepictionGenerator().withSize(getWidth(), getHeight()).withFillToFit()
                        .depict(molecule.getAtomContainer()).toImg(), 0, 0, null);
        }
        catch (CDKException exc) {
            // A depiction failure shows its message at mid-height instead of the drawing.
            g.drawString(exc.getMessage(), 0, getHeight() / 2);
        }
    }
}
