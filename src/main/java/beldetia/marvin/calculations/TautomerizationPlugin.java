package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.tautomers.InChITautomerGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * Tautomers of the input molecule. With the dominant tautomer distribution calculation they are
 * ordered by dominance: most aromatic atoms first, then most C=O bonds.
 */
public class TautomerizationPlugin extends CalculatorPlugin {

    private Molecule inputMolecule = null;
    private boolean dominantTautomers = false;
    private List<Molecule> tautomers = new ArrayList<Molecule>();

    public String getProductName() {
        return "Tautomerization Plugin";
    }


    public void setParameters(Properties parameterSet) throws PluginException {
    }


    protected void setInputMolecule(Molecule molecule) throws PluginException {
        inputMolecule = molecule;
    }


    public void setDominantTautomerDistributionCalculation(boolean dominantTautomers) {
        this.dominantTautomers = dominantTautomers;
    }


    public boolean run() throws PluginException {
        tautomers = new ArrayList<Molecule>();
        try {
            AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(inputMolecule.getAtomContainer());
            for (IAtomContainer tautomer : new InChITautomerGenerator().getTautomers(inputMolecule.getAtomContainer())) {
                for (IAtom atom : tautomer.atoms()) {
                    // the types of the input atoms do not hold in the tautomer
                    atom.setHybridization(null);
                }
                Molecule molecule = new Molecule(tautomer);
                molecule.aromatize(1);
                tautomers.add(molecule);
            }
        }
        catch (Exception exc) {
            throw new PluginException(exc);
        }
        if (dominantTautomers) {
            tautomers.sort(Comparator.comparingInt(TautomerizationPlugin::dominance).reversed());
        }
        return true;
    }


    // aromatic atoms count first, C=O bonds next
    private static int dominance(Molecule molecule) {
        int aromaticAtoms = 0;
        int carbonyls = 0;
        for (IAtom atom : molecule.getAtomContainer().atoms()) {
            aromaticAtoms += atom.isAromatic()? 1 : 0;
        }
        for (IBond bond : molecule.getAtomContainer().bonds()) {
            String pair = bond.getBegin().getSymbol() + bond.getEnd().getSymbol();
            carbonyls += bond.getOrder() == IBond.Order.DOUBLE && (pair.equals("CO") || pair.equals("OC"))? 1 : 0;
        }
        return aromaticAtoms * 1000 + carbonyls;
    }


    public Molecule getStructure(int i) {
        return tautomers.get(i);
    }


    protected Molecule getDisplayMolecule() throws PluginException {
        return getStructure(0);
    }
}
