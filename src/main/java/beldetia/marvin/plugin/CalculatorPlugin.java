package beldetia.marvin.plugin;

import beldetia.license.LicenseManager;
import beldetia.struc.Molecule;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.smarts.SmartsPattern;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import java.util.Locale;
import java.util.Properties;

/**
 * The base of the calculator plugins: input molecule handling, parameters and the licence check.
 */
public abstract class CalculatorPlugin {

    private static Pattern PENTAVALENT_N = SmartsPattern.create("[Nv5+0]=O");

    protected boolean keepHydrogens = false;
    private boolean inputMoleculeAromatized = false;
    private String licenseEnvironment = "";

    // returns the product name that the licence is checked for
    public abstract String getProductName();

    // sets input parameters
    public abstract void setParameters(Properties parameterSet) throws PluginException;

    // stores the checked and standardized input molecule
    protected abstract void setInputMolecule(Molecule molecule) throws PluginException;

    // performs calculations
    public abstract boolean run() throws PluginException;

    // returns the result molecule for a display
    protected abstract Molecule getDisplayMolecule() throws PluginException;


    // sets the input molecule, checked and standardized
    public void setMolecule(Molecule molecule) throws PluginException {
        setMolecule(molecule, true, true);
    }


    public Molecule setMolecule(Molecule molecule, boolean doStandardize, boolean doCheck) throws PluginException {
        return setMolecule(molecule, doStandardize, doCheck, false);
    }


    /**
     * Copies, checks and standardizes the molecule, modifies it when modify is set, then hands it
     * to setInputMolecule. Returns the molecule handed on.
     */
    protected Molecule setMolecule(Molecule molecule, boolean doStandardize, boolean doCheck, boolean modify)
            throws PluginException {
        inputMoleculeAromatized = false;
        for (IBond bond : molecule.getAtomContainer().bonds()) {
            inputMoleculeAromatized |= bond.isAromatic();
        }
        Molecule result = molecule.cloneMoleculeWithDocument();
        if (doCheck) {
            checkMolecule(result);
        }
        if (doStandardize) {
            standardize(result);
        }
        if (modify) {
            result = createModifiedInputMolecule(result);
        }
        setInputMolecule(result);
        return result;
    }


    // returns the molecule to calculate with instead of the input: the same by default
    protected Molecule createModifiedInputMolecule(Molecule molecule) throws PluginException {
        return molecule;
    }


    // refuses an empty molecule
    public void checkMolecule(Molecule molecule) throws PluginException {
        if (molecule.getAtomContainer().isEmpty()) {
            throw new PluginException("Empty molecule.");
        }
    }


    // true if the molecule has an R-group atom
    public boolean isRgrouped(Molecule molecule) {
        for (IAtom atom : molecule.getAtomContainer().atoms()) {
            if (atom instanceof IPseudoAtom && ((IPseudoAtom)atom).getLabel().startsWith("R")) {
                return true;
            }
        }
        return false;
    }


    public void standardize(Molecule molecule) {
        standardizeIonicGroups(molecule);
    }


    // converts pentavalent nitrogen (e.g. nitro N(=O)=O) to its charge-separated form
    public void standardizeIonicGroups(Molecule molecule) {
        IAtomContainer container = molecule.getAtomContainer();
        for (int[] match : PENTAVALENT_N.matchAll(container)) {
            IAtom n = container.getAtom(match[0]);
            IAtom o = container.getAtom(match[1]);
            if (n.getFormalCharge() == 0) {
                container.getBond(n, o).setOrder(IBond.Order.SINGLE);
                n.setFormalCharge(1);
                o.setFormalCharge(-1);
            }
        }
    }


    public boolean isInputMoleculeAromatized() {
        return inputMoleculeAromatized;
    }


    // reads "keepHydrogens": the explicit hydrogens of the input are kept in the results
    public void setKeepHydrogens(Properties parameterSet) {
        keepHydrogens = "true".equalsIgnoreCase(parameterSet.getProperty("keepHydrogens"));
    }


    // makes the hydrogens of a result molecule explicit atoms again
    public void restoreExplicitHydrogens(Molecule molecule) {
        AtomContainerManipulator.convertImplicitToExplicitHydrogens(molecule.getAtomContainer());
    }


    public String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }


    // returns the error message of the last run, empty if there was no error
    public String getErrorMessage() {
        return "";
    }


    public boolean isOK() {
        return getErrorMessage().length() == 0;
    }


    public void setLicenseEnvironment(String licenseEnvironment) {
        this.licenseEnvironment = licenseEnvironment;
    }


    // throws PluginException if the product is not licensed in the licence environment
    protected void checkLicense() throws PluginException {
        if (!LicenseManager.isLicensed(getProductName(), licenseEnvironment)) {
            throw new PluginException(getProductName() + " is not licensed.");
        }
    }
}
