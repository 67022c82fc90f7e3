/*
 * Generates the tautomers of the input molecule with the CDK InChI tautomer generator. When
 * dominant ordering is switched on, it sorts them by a score that puts aromatic atoms first and
 * C=O bonds second. The base class's setMolecule stores the input, run rebuilds the tautomer list,
 * and getStructure and getDisplayMolecule read from that list, so run must come before them.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smarts.SmartsPattern;
import org.openscience.cdk.tautomers.InChITautomerGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * Tautomers of the input molecule; the dominant ones first (most aromatic atoms, then most C=O)
 * with the dominant tautomer distribution calculation.
 */
public class TautomerizationPlugin extends CalculatorPlugin {

    /**
     * Set by setInputMolecule; run perceives atom types on this molecule's container in place.
     */
    private Molecule inputMolecule = null;
    private boolean dominantTautomers = false;
    /**
     * Replaced by a new list at the start of each run.
     */
    private List<Molecule> tautomers = new ArrayList<Molecule>();

    public String getProductName() {
        return "Tautomerization Plugin";
    }


    /**
     * Reads no parameter; the dominant ordering comes only from its setter.
     */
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
                    // the input's atom types do not hold in the tautomer
                    atom.setHybridization(null);
                }
                // Each generated container is wrapped as a new Molecule in the generator's order.
                tautomers.add(new Molecule(tautomer));
            }
        }
        catch (Exception exc) {
            // Any failure, checked or not, becomes a PluginException with it as cause. Tautomers
            // added before the failure stay in the list.
            throw new PluginException(exc);
        }
        if (dominantTautomers) {
            // Reversed gives descending scores; List.sort is stable, so equal scores keep the
            // generator's order.
            tautomers.sort(Comparator.comparingInt(TautomerizationPlugin::dominance).reversed());
        }
        return true;
    }


    private static int dominance(Molecule molecule) {
        IAtomContainer container = molecule.getAtomContainer();
        // Aromatic atoms weigh 1000 each. For example, 6 aromatic atoms and no C=O score 6000,
        // ahead of a form with no aromatic atoms and 2 C=O at 2.
        return SmartsPattern.create("a").matchAll(container).count() * 1000
               + SmartsPattern.create("[#6]=O").matchAll(container).countUnique();
    }


    public Molecule getStructure(int i) {
        // Returns the list element itself, not a copy; an index outside the last run's list throws
        // IndexOutOfBoundsException.
        return tautomers.get(i);
    }


    protected Molecule getDisplayMolecule() throws PluginException {
        // With dominant ordering this is the highest-scored tautomer, otherwise the generator's
        // first; it throws if run found none.
        return getStructure(0);
    }
}
