/*
 * Turns a finished MajorMicrospeciesPlugin calculation into output, either as text or as
 * molecules, depending on whether a "format" parameter was given. setParameters fills the format,
 * distribution flag and tag fields that getResult and getResultMolecules read, so it has to be
 * called first. Both result methods return every microspecies when a distribution is requested or
 * the plugin's pH is NaN, and only the major microspecies otherwise.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPluginOutput;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

/**
 * Major microspecies output.
 * Returns: the major microspecies, or all microspecies (optionally with
 * their distribution stored in a property), as a string or as structures.
 */
public class MajorMicrospeciesPluginOutput extends CalculatorPluginOutput {
    private String format;
    private boolean microspeciesDistribution;
    private String tag;

    public MajorMicrospeciesPluginOutput() {
        super();
        format = null;
        microspeciesDistribution = false;
        tag = null;
    }

    @Override
    public void setParameters(Properties parameters) throws PluginException {
        super.setParameters(parameters);
        format = parameters.getProperty("format");
        // Only the value "true", in any letter case, turns the distribution on; a missing or other
        // value leaves it off.
        microspeciesDistribution = "true".equalsIgnoreCase(parameters.getProperty("msdistr"));
        String pHStr = parameters.getProperty("pH");
        // Falls back to the lowercase "ph" key when "pH" is missing or empty; if "pH" is empty and
        // "ph" is absent, pHStr ends up null.
        if (pHStr == null || pHStr.length() == 0) {
            pHStr = parameters.getProperty("ph");
        }
        if (microspeciesDistribution && pHStr == null) {
            throw new PluginException("No pH is set for microspecies distribution.");
        }
        tag = parameters.getProperty("tag");
        if (microspeciesDistribution && tag == null) {
            // For example, a pH of "7.4" with no tag gives the property name "DISTR[pH=7.4]".
            tag = "DISTR[pH=" + pHStr + "]";
        }
    }

    public boolean isMolecular() {
        return format != null;
    }

    public String getResult(Molecule inputMolecule) throws PluginException {
        // When a format is set, the output is molecular and is produced by getResultMolecules
        // instead, so the text is empty.
        if (format != null) {
            return "";
        } else {
            MajorMicrospeciesPlugin majorMsPlugin = (MajorMicrospeciesPlugin) getPlugin();
            String result = "";
            // If the plugin did not finish correctly, the empty result string is returned.
            if (majorMsPlugin.isOK()) {
                if (microspeciesDistribution || Double.isNaN(majorMsPlugin.getpH())) {
                    int size = majorMsPlugin.getMicrospeciesCount();
                    StringBuffer temp = new StringBuffer();
                    for (int i = 0; i < size; i++) {
                        // Distribution output uses the sorted order of the microspecies; otherwise
                        // the plugin's own order is kept.
                        Molecule molecule = microspeciesDistribution? majorMsPlugin.getSortedMicrospecies(i)
                                                                    : majorMsPlugin.getMicrospecies(i);
                        // Species are joined with "." into one SMILES string, so two species A and
                        // B give "A.B".
                        if (i > 0)
                            temp.append(".");
                        temp.append(molecule.toFormat("smiles"));
                    }
                    result = new String(temp);
                } else
                    result = majorMsPlugin.getResultAsString("major-ms", 0,
                            majorMsPlugin.getMajorMicrospecies());
            }
            return result;
        }
    }

    public Molecule[] getResultMolecules(Molecule inputMolecule) throws PluginException {
        if (format == null) {
            // Text output was selected, so there are no molecules to return.
            return null;
        } else {
            MajorMicrospeciesPlugin majorMsPlugin = (MajorMicrospeciesPlugin) getPlugin();
            if (microspeciesDistribution || Double.isNaN(majorMsPlugin.getpH())) {
                int size = majorMsPlugin.getMicrospeciesCount();
                Molecule[] result = new Molecule[size];
                if (microspeciesDistribution) {
                    for (int i = 0; i < size; i++) {
                        result[i] = majorMsPlugin.getSortedMicrospecies(i);
                        double distrRatio = majorMsPlugin.getSortedMsDistribution(i);
                        // Each sorted microspecies carries its formatted distribution ratio under
                        // the tag property.
                        result[i].setProperty(tag, majorMsPlugin.format(distrRatio));
                    }
                } else {
                    for (int i = 0; i < size; i++) {
                        result[i] = majorMsPlugin.getMicrospecies(i);
                    }
                }
                return result;
            } else {
                // Without a distribution request and with a defined pH, only the major
                // microspecies is returned, in a one-element array.
                return new Molecule[] { majorMsPlugin.getMajorMicrospecies() };
            }
        }
    }
}
