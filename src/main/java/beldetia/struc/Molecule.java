package beldetia.struc;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.sgroup.Sgroup;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.smiles.SmilesParser;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;

/**
 * A molecule: a thin wrapper over a CDK atom container.
 */
public class Molecule {

    private IAtomContainer container;

    public Molecule(IAtomContainer container) {
        this.container = container;
    }

    // reads a molecule from SMILES
    public static Molecule fromSmiles(String smiles) throws Exception {
        return new Molecule(new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(smiles));
    }

    public IAtomContainer getAtomContainer() {
        return container;
    }

    // clears the aromatic flags; the bonds keep the Kekule orders that CDK gives them
    public void dearomatize() {
        Aromaticity.clear(container);
    }

    // perceives aromaticity by the Daylight model; the method is not used
    public void aromatize(int method) {
        Aromaticity.apply(ElectronDonation.daylight(), container);
    }

    public void ungroupSgroups() {
        container.setProperty(CDKConstants.CTAB_SGROUPS, new ArrayList<Sgroup>());
    }

    // 0 without coordinates, else 2 or 3
    public int getDim() {
        return GeometryUtil.has3DCoordinates(container)? 3 : GeometryUtil.has2DCoordinates(container)? 2 : 0;
    }

    public Molecule cloneMoleculeWithDocument() {
        try {
            return new Molecule(container.clone());
        }
        catch (CloneNotSupportedException exc) {
            throw new IllegalStateException(exc);
        }
    }

    // calculates 2D coordinates; the options are not used
    public void clean(int dim, String opts) {
        try {
            new StructureDiagramGenerator().generateCoordinates(container);
        }
        catch (Exception exc) {
            throw new IllegalStateException(exc);
        }
    }

    // writes the molecule as smiles, mol or sdf (with its properties other than CDK's own)
    public String toFormat(String format) {
        StringWriter out = new StringWriter();
        try {
            if ("smiles".equalsIgnoreCase(format)) {
                return new SmilesGenerator(SmiFlavor.Isomeric | SmiFlavor.UseAromaticSymbols).create(container);
            }
            else if ("mol".equalsIgnoreCase(format) || "sdf".equalsIgnoreCase(format)) {
                new MDLV2000Writer(out).write(container);
            }
            else {
                throw new IllegalArgumentException("Unknown format: " + format);
            }
        }
        catch (Exception exc) {
            throw new IllegalArgumentException(exc);
        }
        if ("sdf".equalsIgnoreCase(format)) {
            // the data items keep their names as they are
            for (Map.Entry<Object, Object> entry : container.getProperties().entrySet()) {
                if (!entry.getKey().toString().startsWith("cdk:")) {
                    out.write("> <" + entry.getKey() + ">\n" + entry.getValue() + "\n\n");
                }
            }
            out.write("$$$$\n");
        }
        return out.toString();
    }

    public void setProperty(String key, String value) {
        container.setProperty(key, value);
    }
}
