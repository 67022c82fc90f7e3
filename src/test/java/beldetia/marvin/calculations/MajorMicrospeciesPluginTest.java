/*
 * Tests MajorMicrospeciesPlugin together with MajorMicrospeciesPluginOutput, wired the way a host
 * does. Parameters given as key=value strings go to both objects, the plugin runs on a SMILES
 * molecule, and the output returns either text or result molecules, each turned into a string by
 * the plugin. The plugin field overrides checkLicense with an empty body, so its runs are not
 * refused; runNeedsLicence uses the plain class to see the refusal. The tests cover the major
 * microspecies at a pH, all microspecies without a pH, sorted distributions with SDF data items,
 * tautomer and hydrogen options, refusal messages and stored error messages.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.util.Collections;
import java.util.Properties;

import static org.junit.Assert.*;

public class MajorMicrospeciesPluginTest {

    /**
     * The empty override lets runs proceed without the licence refusal shown in runNeedsLicence.
     */
    MajorMicrospeciesPlugin plugin = new MajorMicrospeciesPlugin() {
        protected void checkLicense() {
        }
    };
    MajorMicrospeciesPluginOutput output = new MajorMicrospeciesPluginOutput();

    // joins the plugin and its output as the example host does, and runs it
    String run(String smiles, String... parameters) throws Exception {
        Properties properties = new Properties();
        for (String parameter : parameters) {
            // Each parameter must contain "=", or indexing [1] throws
            // ArrayIndexOutOfBoundsException.
            properties.setProperty(parameter.split("=")[0], parameter.split("=")[1]);
        }
        output.setPlugin(plugin);
        plugin.setParameters(properties);
        output.setParameters(properties);
        Molecule molecule = Molecule.fromSmiles(smiles);
        plugin.setMolecule(molecule);
        plugin.run();
        // Non-molecular output returns its text as it is; otherwise the strings of the result
        // molecules are joined with no separator.
        if (!output.isMolecular()) {
            return output.getResult(molecule);
        }
        String result = "";
        for (Molecule ms : output.getResultMolecules(molecule)) {
            result += plugin.getResultAsString("ms", 0, ms);
        }
        return result;
    }

    @Test
    public void majorMicrospeciesByGroup() throws Exception {
        assertEquals("CC(=O)[O-]", run("CC(=O)O", "pH=7.4"));
        // The key is spelled ph here, and the expected zwitterion requires the plugin to accept
        // that spelling.
        assertEquals("[NH3+]CC(=O)[O-]", run("NCC(=O)O", "ph=7.4"));
        assertEquals("CC[NH3+]", run("CCN", "pH=2"));
        assertEquals("C1=CC=[NH+]C=C1", run("C1=CC=NC=C1", "pH=3"));
        assertEquals("C[N+]([O-])=O", run("CN(=O)=O", "pH=7.4"));
    }

    @Test
    public void allMicrospeciesWithoutPH() throws Exception {
        // Without a pH, every microspecies of the diacid is returned, from doubly charged to
        // neutral, and index 2 is the neutral form.
        assertEquals("[O-]C(=O)CC(=O)[O-].OC(=O)CC(=O)[O-].OC(=O)CC(=O)O", run("OC(=O)CC(=O)O"));
        assertEquals(3, plugin.getResult("ms-count", 0));
        assertEquals(3, plugin.getResultCount("ms"));
        assertEquals("OC(=O)CC(=O)O", plugin.getResultAsString("ms", 2, plugin.getResult("ms", 2)));
    }

    @Test
    public void distributionIsSorted() throws Exception {
        assertEquals("[NH3+]CC(=O)[O-].NCC(=O)[O-].[NH3+]CC(=O)O.NCC(=O)O", run("NCC(=O)O", "pH=7.4", "msdistr=true"));
        String sdf = run("CC(=O)O", "pH=7.4", "msdistr=true", "format=sdf");
        // The pattern requires a coordinate of 1.2990, a -1 charge on atom 4, and two DISTR data
        // items in descending order, 99.94 and then 0.06.
        assertTrue(sdf, sdf.matches("(?s).*1\\.2990 .*M  CHG  1   4  -1.*> <DISTR\\[pH=7.4\\]>\n99.94\n.*> <DISTR\\[pH=7.4\\]>\n0.06\n.*"));
        // The test expects the stored sorted microspecies to have no coordinates, even though the
        // SDF text carries them.
        assertEquals(0, plugin.getSortedMicrospecies(0).getDim());
        assertEquals("99.94", plugin.getResultAsString("ms-distr", 0, plugin.getResult("ms-distr", 0)));
    }

    @Test
    public void dominantTautomerAndHydrogens() throws Exception {
        assertEquals("O=c1cccc[nH]1", run("Oc1ccccn1", "pH=7.4", "majortautomer=true"));
        assertEquals("[O-]C(=O)C([H])([H])[H]", run("[H]OC(=O)C", "pH=7.4", "keepHydrogens=true"));
        // Reruns on the same molecule and parameters with explicit hydrogens off, so the acetate
        // is written without its [H] atoms.
        plugin.setKeepExplicitHydrogens(false);
        plugin.run();
        assertEquals("[O-]C(=O)C", plugin.getResultAsString("major-ms", 0, plugin.getMajorMicrospecies()));
    }

    static String refusal(ThrowingRunnable call) {
        return assertThrows(PluginException.class, call).getMessage();
    }

    @Test
    public void refusals() throws Exception {
        // Each refusal must be a PluginException, and its message is compared exactly.
        assertEquals("Calculation result is not defined for molecules with R-groups.", refusal(() -> run("*C |$_R1;$|", "pH=7")));
        assertEquals("Empty molecule.", refusal(() -> run("", "pH=7")));
        assertEquals("No pH is set for microspecies distribution.", refusal(() -> run("CC", "msdistr=true")));
        // A new plugin that has never run refuses to give results.
        assertEquals("Call run() before getting results.", refusal(new MajorMicrospeciesPlugin()::getMicrospeciesCount));
        run("CC(=O)O", "pH=7");
        assertEquals("Unknown type: pka", refusal(() -> plugin.getResult("pka", 0)));
        // Whether a pH is set decides which results exist: microspecies only without a pH, and the
        // major microspecies only with one.
        assertEquals("Microspecies are calculated only if pH is not set.", refusal(() -> plugin.getMicrospecies(0)));
        assertTrue(refusal(() -> plugin.getSortedMicrospecies(0)).startsWith("Microspecies distribution calculation is not available"));
        run("CC(=O)O");
        assertEquals("Major microspecies are calculated only if pH is set.", refusal(plugin::getMajorMicrospecies));
    }

    @Test
    public void errors() throws Exception {
        // An impossible structure does not throw: the run yields an empty result and stores an
        // error message.
        assertEquals("", run("CC(C)(C)(C)C", "pH=7.4"));
        assertEquals("Inconsistent molecular structure.", plugin.getErrorMessage());
        // Five copies of the diacid give the 10 ionizable atoms named in the message, over the
        // limit of 8, yet the expected result still shows every copy ionized.
        String five = String.join(".", Collections.nCopies(5, "OC(=O)CC(=O)O"));
        assertEquals(five.replace("OC(=O)CC(=O)O", "[O-]C(=O)CC(=O)[O-]"), run(five, "pH=7.4"));
        assertEquals("The number of ionizable atoms (10) exceeds the specified limit (8).", plugin.getIonizerErrorMessage());
    }

    @Test
    public void runNeedsLicence() throws Exception {
        MajorMicrospeciesPlugin unlicensed = new MajorMicrospeciesPlugin();
        unlicensed.setMolecule(Molecule.fromSmiles("CC(=O)O"));
        // The plain class refuses to run with this message.
        assertEquals("Protonation Plugin Group is not licensed.", refusal(unlicensed::run));
    }
}
