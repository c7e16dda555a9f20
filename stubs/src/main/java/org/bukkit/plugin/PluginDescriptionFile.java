/* Stand-in for the Bukkit API, written from this project's calls: a plug-in's plugin.yml. */
package org.bukkit.plugin;

import org.bukkit.configuration.ConfigurationSection;

public class PluginDescriptionFile {

    private final ConfigurationSection yml;

    public PluginDescriptionFile(ConfigurationSection yml) {
        this.yml = yml;
    }

    public String getName() {
        return yml.getString("name");
    }

    public String getMain() {
        return yml.getString("main");
    }

    public String getVersion() {
        return yml.getString("version");
    }

    /** The commands section, or null when the plug-in has none. */
    public ConfigurationSection getCommands() {
        return yml.getConfigurationSection("commands");
    }
}
