package beldetia.marvin.calculations;

import beldetia.calculations.CalculationException;
import beldetia.calculations.pka.Ionizer;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import java.util.Properties;
import java.util.stream.IntStream;

/**
 * The isoelectric point: the pH between 0 and 14 where the mean charge of the microspecies is zero;
 * with charge calculation also the charge at each pH of a grid.
 */
public class IsoelectricPointPlugin extends CalculatorPlugin {

    private Ionizer ionizer = new Ionizer();
    private Molecule inputMolecule = null;
    private boolean chargeCalc = false;
    private double[] pHs = IntStream.rangeClosed(0, 28).mapToDouble(i -> i * 0.5).toArray();
    private double[] chargeDistribution = null;
    private double pI = Double.NaN;

    public String getProductName() {
        return "Isoelectric Point Plugin";
    }


    // reads "chargecalc": the charge is calculated at each pH of the grid
    public void setParameters(Properties parameterSet) throws PluginException {
        chargeCalc = "true".equalsIgnoreCase(parameterSet.getProperty("chargecalc"));
    }


    protected void setInputMolecule(Molecule molecule) throws PluginException {
        inputMolecule = molecule;
        ionizer.setMolecule(molecule);
    }


    public boolean run() throws PluginException {
        try {
            ionizer.calcMicroSpecies();
        }
        catch (CalculationException exc) {
            throw new PluginException(exc);
        }
        chargeDistribution = null;
        if (chargeCalc) {
            chargeDistribution = new double[pHs.length];
            for (int i = 0; i < pHs.length; i++) {
                chargeDistribution[i] = getCharge(pHs[i]);
            }
        }
        // the charge falls with the pH: bisection for its zero
        double low = 0;
        double high = 14;
        for (int i = 0; i < 50; i++) {
            double pH = (low + high) / 2;
            if (getCharge(pH) > 0) {
                low = pH;
            }
            else {
                high = pH;
            }
        }
        pI = getCharge(0) > 0 && getCharge(14) < 0? low : Double.NaN;
        return !ionizer.getCriticalErrorFlag();
    }


    // the mean charge of the microspecies at the pH
    private double getCharge(double pH) {
        ionizer.calcMsDistribution(pH);
        double charge = 0;
        for (int i = 0; i < ionizer.getMicroSpeciesCount(); i++) {
            charge += ionizer.getSortedMsDistribution(i) / 100
                      * AtomContainerManipulator.getTotalFormalCharge(ionizer.getSortedMicroSpecies(i).getAtomContainer());
        }
        return charge;
    }


    public boolean isChargeCalc() {
        return chargeCalc;
    }


    public double[] getpHs() {
        return pHs;
    }


    public double[] getChargeDistribution() {
        return chargeDistribution;
    }


    public Molecule getResultMolecule() throws PluginException {
        return getDisplayMolecule();
    }


    // a copy of the input with the pI as property
    protected Molecule getDisplayMolecule() throws PluginException {
        Molecule result = inputMolecule.cloneMoleculeWithDocument();
        result.setProperty("pI", format(pI));
        return result;
    }
}
