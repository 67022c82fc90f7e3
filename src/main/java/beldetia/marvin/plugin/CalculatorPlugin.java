/*
 * Abstract base of the calculator plugins. Subclasses supply the product name, parameter handling,
 * input storage, the run and the display molecule. Every setMolecule overload ends in the
 * four-argument one, which checks, standardizes and optionally modifies a clone and then passes it
 * to setInputMolecule. Licence checks ask LicenseManager with the product name and the licence
 * environment string.
 */
package beldetia.marvin.plugin;

import beldetia.license.LicenseManager;
import beldetia.struc.Molecule;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.smarts.SmartsPattern;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import java.util.Locale;
import java.util.Properties;

/**
 * The base of the calculator plugins: input molecule, parameters and licence check.
 */
public abstract class CalculatorPlugin {

    /**
     * Set only through setKeepHydrogens; false unless that parameter is given.
     */
    protected boolean keepHydrogens = false;
    private boolean inputMoleculeAromatized = false;
    /**
     * Passed as is to the licence check; empty until setLicenseEnvironment is called.
     */
    private String licenseEnvironment = "";

    public abstract String getProductName();

    public abstract void setParameters(Properties parameterSet) throws PluginException;

    protected abstract void setInputMolecule(Molecule molecule) throws PluginException;

    public abstract boolean run() throws PluginException;

    protected abstract Molecule getDisplayMolecule() throws PluginException;


    public void setMolecule(Molecule molecule) throws PluginException {
        // Defaults to standardizing and checking, without the subclass modification step.
        setMolecule(molecule, true, true);
    }


    public Molecule setMolecule(Molecule molecule, boolean doStandardize, boolean doCheck) throws PluginException {
        return setMolecule(molecule, doStandardize, doCheck, false);
    }


    // copies, checks, standardizes and, with modify, modifies the molecule for setInputMolecule
    protected Molecule setMolecule(Molecule molecule, boolean doStandardize, boolean doCheck, boolean modify)
            throws PluginException {
        inputMoleculeAromatized = false;
        // Inspects the caller's molecule before cloning and is reset on each call, so the flag
        // describes only the latest input.
        for (IBond bond : molecule.getAtomContainer().bonds()) {
            inputMoleculeAromatized |= bond.isAromatic();
        }
        // The check, standardization and modification all act on the clone, not on the argument.
        Molecule result = molecule.cloneMoleculeWithDocument();
        if (doCheck) {
            // The check runs before standardization, so an empty molecule is rejected with "Empty
            // molecule." before it is changed.
            checkMolecule(result);
        }
        if (doStandardize) {
            standardize(result);
        }
        if (modify) {
            // This hook returns the molecule unchanged unless a subclass overrides it.
            result = createModifiedInputMolecule(result);
        }
        // The subclass receives the final molecule, and the caller gets that same object back.
        setInputMolecule(result);
        return result;
    }


    protected Molecule createModifiedInputMolecule(Molecule molecule) throws PluginException {
        return molecule;
    }


    public void checkMolecule(Molecule molecule) throws PluginException {
        if (molecule.getAtomContainer().isEmpty()) {
            throw new PluginException("Empty molecule.");
        }
    }


    public boolean isRgrouped(Molecule molecule) {
        for (IAtom atom : molecule.getAtomContainer().atoms()) {
            // Only pseudo atoms with labels such as "R1" count; a plain atom never does.
            if (atom instanceof IPseudoAtom && ((IPseudoAtom)atom).getLabel().startsWith("R")) {
                return true;
            }
        }
        return false;
    }


    public void standardize(Molecule molecule) {
        standardizeIonicGroups(molecule);
    }


    // pentavalent nitrogen (nitro N(=O)=O) to its charge-separated form
    public void standardizeIonicGroups(Molecule molecule) {
        IAtomContainer container = molecule.getAtomContainer();
        // A nitro group N(=O)=O gives two matches. The first turns one N=O into N+–O−, after which
        // the second match finds the nitrogen charged and is skipped, leaving [N+](=O)[O-].
        for (int[] match : SmartsPattern.create("[Nv5+0]=O").matchAll(container)) {
            IAtom n = container.getAtom(match[0]);
            if (n.getFormalCharge() == 0) {
                container.getBond(n, container.getAtom(match[1])).setOrder(IBond.Order.SINGLE);
                n.setFormalCharge(1);
                container.getAtom(match[1]).setFormalCharge(-1);
            }
        }
    }


    public boolean isInputMoleculeAromatized() {
        return inputMoleculeAromatized;
    }


    public void setKeepHydrogens(Properties parameterSet) {
        // Only "true", in any case, switches it on; an absent or other value leaves false.
        keepHydrogens = "true".equalsIgnoreCase(parameterSet.getProperty("keepHydrogens"));
    }


    // makes the hydrogens of a result explicit atoms again
    public void restoreExplicitHydrogens(Molecule molecule) {
        // Changes the molecule's container in place.
        AtomContainerManipulator.convertImplicitToExplicitHydrogens(molecule.getAtomContainer());
    }


    public String format(double value) {
        // Always two decimals with a '.' separator, whatever the default locale; 7.456 gives
        // "7.46".
        return String.format(Locale.US, "%.2f", value);
    }


    // empty if the last run had no error
    public String getErrorMessage() {
        // The base always returns the empty string, so isOK is true unless a subclass overrides
        // this.
        return "";
    }


    public boolean isOK() {
        return getErrorMessage().length() == 0;
    }


    public void setLicenseEnvironment(String licenseEnvironment) {
        this.licenseEnvironment = licenseEnvironment;
    }


    protected void checkLicense() throws PluginException {
        if (!LicenseManager.isLicensed(getProductName(), licenseEnvironment)) {
            // The message names the product that failed the check.
            throw new PluginException(getProductName() + " is not licensed.");
        }
    }
}
