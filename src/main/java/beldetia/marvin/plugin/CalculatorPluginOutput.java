package beldetia.marvin.plugin;

import java.util.Properties;

/**
 * The output of a calculator plugin: the host sets the plugin and the parameters.
 */
public class CalculatorPluginOutput {

    private CalculatorPlugin plugin = null;

    public void setParameters(Properties parameters) throws PluginException {
    }

    public void setPlugin(CalculatorPlugin plugin) {
        this.plugin = plugin;
    }

    public CalculatorPlugin getPlugin() {
        return plugin;
    }
}
