/*
 * Computes protonation microspecies of a molecule with an Ionizer: either the single major
 * microspecies at a set pH, or the whole microspecies list, optionally with its distribution at
 * that pH. setParameters() fills pH, result type, output format and the tautomer and hydrogen
 * options, and setInputMolecule() hands the molecule to the ionizer. run() does the work and sets
 * ran, which the result getters check before answering. Whether pH is NaN decides which getters
 * are allowed: getMajorMicrospecies needs a pH, getMicrospecies needs none, and the sorted and
 * distribution getters need a pH and msDistributionCalc. getResult() routes type strings to these
 * getters and getResultAsString() formats the answer.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.CalculationException;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.pka.Ionizer;
import beldetia.calculations.pka.PKaLargeModel;
import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

public class MajorMicrospeciesPlugin extends CalculatorPlugin {

    private static String NOT_RUN_MESSAGE = "Call run() before getting results.";
    private static String MICROSPECIES_PH_SET_MESSAGE = "Microspecies are calculated only if pH is not set.";
    private static String MAJOR_PH_NOT_SET_MESSAGE = "Major microspecies are calculated only if pH is set.";
    private static String DISTRIBUTION_PH_NOT_SET_MESSAGE = "Microspecies distribution is calculated only if pH is set.";
    private static String DISTRIBUTION_NOT_AVAILABLE_MESSAGE = "Microspecies distribution calculation is not available in ";

    private static String[] RESULT_TYPE_NAMES = {
        "major-ms", "ms", "ms-count", "ms-distr"
    };

    /**
     * One-element array whose slot setParameters overwrites; getResultTypes hands out this same
     * array.
     */
    private Object[] resultTypes = { "major-ms" };

    private Molecule inputMolecule = null;
    private Molecule majorMicrospecies = null;
    /**
     * Set at the start of run(), before the calculation, so it stays true even when run() throws.
     */
    private boolean ran = false;
    private String outputFormat = "smiles";
    /**
     * Default true, but setParameters always resets it from the "msdistr" property.
     */
    private boolean msDistributionCalc = true;
    /**
     * NaN means no pH is set, which selects microspecies enumeration instead of the
     * major-microspecies path.
     */
    private double pH = Double.NaN;
    private Ionizer ionizer = null;
    /**
     * Created lazily the first time the ionizer reports ion overflow, then reused.
     */
    private PKaLargeModel largeModel = null;
    private boolean takeMajorTautomericForm = false;

    //<editor-fold defaultstate="collapsed" desc="CONSTRUCTION">
    public MajorMicrospeciesPlugin() {
        this.ionizer = new Ionizer();
    }
    //</editor-fold>


    public Molecule setMolecule(Molecule molecule, boolean doStandardize, boolean doCheck) throws PluginException {
        return setMolecule(molecule, doStandardize, doCheck, true);
    }


    //<editor-fold defaultstate="collapsed" desc="IMPLEMENTATION OF THE ABSTRACT METHODS OF CALCULATOR PLUGIN BASE">
    // returns the product name
    public String getProductName() {
        return "Protonation Plugin Group";
    }


    // sets input parameters (pH, result type, output format and others)
    public void setParameters(Properties parameterSet) throws PluginException {
        // Reset on every call so a pH from an earlier parameter set cannot survive; it stays NaN
        // when "microspecies" is "false" or no pH is given.
        pH = Double.NaN;
        // Any value other than "false", including a missing property, counts as on.
        boolean calcMicrospecies = !"false".equalsIgnoreCase(parameterSet.getProperty("microspecies"));
        if (calcMicrospecies) {
            // "pH" is read first; lowercase "ph" is used only when "pH" is absent or empty.
            String phString = parameterSet.getProperty("pH");
            if (phString == null || phString.length() == 0) {
                phString = parameterSet.getProperty("ph");
            }
            if (phString != null && phString.length() > 0) {
                // A non-numeric value makes Double.valueOf throw NumberFormatException out of this
                // method.
                pH = Double.valueOf(phString);
            }
        }

        msDistributionCalc = "true".equalsIgnoreCase(parameterSet.getProperty("msdistr"));
        String resultType = parameterSet.getProperty("type");
        // A missing or unknown type leaves resultTypes[0] as it was; "ms" and "ms-distr" also
        // force msDistributionCalc on, overriding "msdistr".
        if ("major-ms".equalsIgnoreCase(resultType) || "ms-count".equalsIgnoreCase(resultType)) {
            resultTypes[0] = resultType.toLowerCase();
        }
        else if ("ms".equalsIgnoreCase(resultType) || "ms-distr".equalsIgnoreCase(resultType)) {
            resultTypes[0] = resultType.toLowerCase();
            msDistributionCalc = true;
        }
        outputFormat = parameterSet.getProperty("format");
        if (outputFormat == null) {
            outputFormat = "smiles";
        }
        setTakeMajorTatomericForm("true".equalsIgnoreCase(parameterSet.getProperty("majortautomer")));
        setKeepHydrogens(parameterSet);
    }


    // sets pH value
    public void setpH(double pH) {
        this.pH = pH;
    }


    // gets pH value
    public double getpH() {
        return pH;
    }


    // stores the input molecule and passes it to the ionizer
    protected void setInputMolecule(Molecule molecule) throws PluginException {
        inputMolecule = molecule;
        ionizer.setMolecule(molecule);
    }

    public void setTakeMajorTatomericForm(boolean takeMajorTautomericForm) {
        this.takeMajorTautomericForm = takeMajorTautomericForm;
    }

    protected final Molecule createModifiedInputMolecule(Molecule molecule) throws PluginException {
        Molecule result = molecule;

        // With the flag on, structure 0 of the dominant tautomer distribution replaces the input
        // and is standardized again; otherwise the same object is returned.
        if (takeMajorTautomericForm) {
            TautomerizationPlugin tautomerizer = new TautomerizationPlugin();
            tautomerizer.setLicenseEnvironment("LicenseEnvironmentForPartitioningPluginGroup");
            tautomerizer.setMolecule(molecule);
            tautomerizer.setDominantTautomerDistributionCalculation(true);
            tautomerizer.run();
            result = tautomerizer.getStructure(0);
            standardize(result);
        }

        return result;
    }


    // performs calculations
    public boolean run() throws PluginException {
        checkLicense();
        majorMicrospecies = null;
        ran = true;

        try {
            double pH = getpH();
            // Distribution requested or no pH selects full enumeration, with the distribution
            // computed only when a pH is also set; e.g. pH 7.4 with msDistributionCalc false
            // computes just the major microspecies, while NaN pH enumerates all.
            if (msDistributionCalc || Double.isNaN(pH)) {
                ionizer.setMolecule(inputMolecule);
                ionizer.calcMicroSpecies();
                if (msDistributionCalc && !Double.isNaN(pH)) {
                    ionizer.calcMsDistribution(pH);
                }
            }
            else {
                majorMicrospecies = computeMajorMicrospecies(pH, inputMolecule);
            }
        }
        catch (CalculationException exc) {
            throw new PluginException(exc);
        }

        // Success means the ionizer raised no critical error flag; a CalculationException is
        // rethrown as PluginException instead.
        return !ionizer.getCriticalErrorFlag();
    }


    // returns the major microspecies
    public Molecule getMajorMicrospecies() throws PluginException {
        if (Double.isNaN(getpH())) {
            throw new PluginException(MAJOR_PH_NOT_SET_MESSAGE);
        }
        if (ran) {
            // The cached value exists only after the major path of run(); after enumeration it is
            // computed afresh on each call, and the returned molecule is dearomatized in place
            // when the input was not aromatized.
            Molecule result = majorMicrospecies != null? majorMicrospecies : computeMajorMicrospecies(getpH(), inputMolecule);
            if (!isInputMoleculeAromatized()) {
                result.dearomatize();
            }
            return result;
        }
        else {
            throw new PluginException(NOT_RUN_MESSAGE);
        }
    }


    private Molecule computeMajorMicrospecies(double pH, Molecule molecule) {
        Molecule result = molecule;
        if (!Double.isNaN(pH)) {
            result = ionizer.getMajorMicroSpecies(pH, result);
            // On ion overflow the large pKa model is given the ionizer's output, not the original
            // molecule.
            if (ionizer.getIonOverflowStatus()) {
                if (largeModel == null) {
                    largeModel = new PKaLargeModel();
                }
                result = largeModel.getMajorMicroSpecies(pH, result);
            }

            // Hydrogen restoring happens only on a real pH; with NaN the input molecule itself is
            // returned unchanged.
            applyKeepHydrogens(result);
        }

        return result;
    }


    private void applyKeepHydrogens(Molecule molecule) {
        // keepHydrogens is inherited; setParameters sets it through setKeepHydrogens, and
        // setKeepExplicitHydrogens sets it directly.
        if (keepHydrogens) {
            restoreExplicitHydrogens(molecule);
        }
    }


    public int getMicrospeciesCount() throws PluginException {
        if (ran) {
            return ionizer.getMicroSpeciesCount();
        }
        else {
            throw new PluginException(NOT_RUN_MESSAGE);
        }
    }


    // returns a microspecies by serial number
    public Molecule getMicrospecies(int i) throws PluginException {
        if (ran) {
            if (Double.isNaN(getpH())) {
                Molecule result = ionizer.getMicroSpecies(i);
                if (!isInputMoleculeAromatized()) {
                    result.dearomatize();
                }
                applyKeepHydrogens(result);
                return result;
            }
            else {
                throw new PluginException(MICROSPECIES_PH_SET_MESSAGE);
            }
        }
        else {
            throw new PluginException(NOT_RUN_MESSAGE);
        }
    }


    // returns a microspecies (in sorted list) by serial number
    public Molecule getSortedMicrospecies(int i) throws PluginException {
        if (ran) {
            if (msDistributionCalc) {
                if (!Double.isNaN(getpH())) {
                    Molecule result = ionizer.getSortedMicroSpecies(i);
                    if (!isInputMoleculeAromatized()) {
                        result.dearomatize();
                    }
                    applyKeepHydrogens(result);
                    return result;
                }
                else {
                    throw new PluginException(DISTRIBUTION_PH_NOT_SET_MESSAGE);
                }
            }
            else {
                // The message ends with the runtime class name, so subclasses report their own
                // name.
                throw new PluginException(DISTRIBUTION_NOT_AVAILABLE_MESSAGE + getClass().getName());
            }
        }
        else {
            throw new PluginException(NOT_RUN_MESSAGE);
        }
    }


    // returns the microspecies distribution by serial number
    public double getSortedMsDistribution(int i) throws PluginException {
        if (ran) {
            if (msDistributionCalc) {
                if (!Double.isNaN(getpH())) {
                    return ionizer.getSortedMsDistribution(i);
                }
                else {
                    throw new PluginException(DISTRIBUTION_PH_NOT_SET_MESSAGE);
                }
            }
            else {
                throw new PluginException(DISTRIBUTION_NOT_AVAILABLE_MESSAGE + getClass().getName());
            }
        }
        else {
            throw new PluginException(NOT_RUN_MESSAGE);
        }
    }


    // returns the result types
    public Object[] getResultTypes() {
        return resultTypes;
    }


    public int getResultDomain(Object type) {
        // Every result type reports domain 2.
        return 2;
    }


    public int getResultCount(Object type) throws PluginException {
        // matches() tests the whole string, so only "ms" and "ms-distr" give one result per
        // microspecies; "ms-count" and "major-ms" give exactly one.
        return type.toString().toLowerCase().matches("ms|ms-distr")? getMicrospeciesCount() : 1;
    }


    // returns result(s)
    public Object getResult(Object type, int i) throws PluginException {
        String t = type.toString().toLowerCase();
        if (t.equals("major-ms")) {
            return getMajorMicrospecies();
        }
        if (t.equals("ms")) {
            // With distribution on, "ms" returns microspecies in sorted order and needs a pH;
            // otherwise unsorted order, which requires pH to be unset.
            return msDistributionCalc? getSortedMicrospecies(i) : getMicrospecies(i);
        }
        if (t.equals("ms-count")) {
            return new Integer(getMicrospeciesCount());
        }
        if (t.equals("ms-distr")) {
            return new Double(getSortedMsDistribution(i));
        }
        throw new PluginException("Unknown type: " + type);
    }


    public String getResultAsString(Object type, int i, Object result) throws PluginException {
        if (result instanceof Molecule) {
            Molecule molecule = (Molecule)result;
            // A molecule without coordinates is cleaned with dimension 2 on a clone when the
            // format can be cleaned, so the stored result keeps no coordinates.
            if (MFileFormatUtil.isOutputCleanable(outputFormat) && molecule.getDim() == 0) {
                molecule = molecule.cloneMoleculeWithDocument();
                molecule.clean(2, null);
            }
            return molecule.toFormat(outputFormat);
        }
        else if (result instanceof Integer) {
            return String.valueOf(((Integer)result).intValue());
        }
        else if (result instanceof Double) {
            return format(((Double)result).doubleValue());
        }
        else {
            throw new PluginException("Cannot convert result to String: " + result);
        }
    }
    //</editor-fold>


    //<editor-fold defaultstate="collapsed" desc="OUT-OF-THE-BOX FUNCTIONALITY">
    @Override
    protected Molecule getDisplayMolecule() throws PluginException {
        return getMajorMicrospecies();
    }


    public Molecule getResultMolecule() throws PluginException {
        if (ran) {
            Molecule result = getDisplayMolecule();
            // The display molecule is the major microspecies, so this also throws when no pH is
            // set.
            result.ungroupSgroups();
            return result;
        }
        else {
            throw new PluginException(NOT_RUN_MESSAGE);
        }
    }


    public String getErrorMessage() {
        return ionizer.getCriticalErrorFlag()? "Inconsistent molecular structure." : "";
    }


    public String getIonizerErrorMessage() {
        String result = "";
        // Overflow and critical-error messages are combined, separated by a newline when both
        // apply, or empty when neither does.
        if (ionizer.getIonOverflowStatus()) {
            result += "The number of ionizable atoms (" + ionizer.getMaxIonsCounter() +
                      ") exceeds the specified limit (" + ionizer.getMaxIons() + ").";
        }
        if (ionizer.getCriticalErrorFlag()) {
            if (result.length() > 0) {
                result += "\n";
            }
            result += "Inconsistent molecular structure.";
        }

        return result;
    }
    //</editor-fold>


    //<editor-fold defaultstate="collapsed" desc="OVERRIDDEN METHODS">
    @Override
    public void checkMolecule(Molecule molecule) throws PluginException {
        super.checkMolecule(molecule);

        // R-group molecules are rejected only after the base checks pass.
        if (isRgrouped(molecule)) {
            throw new PluginException("Calculation result is not defined for molecules with R-groups.");
        }
    }


    @Override
    public void standardize(Molecule molecule) {
        // Order matters: ungroup, strip hydrogens with the given flag value, normalize ionic
        // groups, then dearomatize and aromatize again to rebuild aromaticity from the changed
        // structure.
        molecule.ungroupSgroups();
        Hydrogenize.removeHAtoms(molecule, 8191);
        standardizeIonicGroups(molecule);
        molecule.dearomatize();
        molecule.aromatize(1);
    }
    //</editor-fold>


    public void setKeepExplicitHydrogens(boolean keepHydrogens) {
        this.keepHydrogens = keepHydrogens;
    }

}
