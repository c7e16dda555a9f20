package au.com.pelrovik.jared;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * This class is just the main start of the plugin. This deals with initialising
 * key methods along with AdaptiveCamo.java and AdaptiveCamoListener.java
 */
public class AdaptiveCamoMain extends JavaPlugin {

    public void onEnable() {
        AdaptiveCamo.instance = this;

        // mkdir does nothing if the folder already exists, so this is fine on later starts.
        new File("plugins/AdaptiveCamo").mkdir(); // Create directory if not
        // exists

        if (!new File("plugins/AdaptiveCamo/config.yml").exists()) { // Create
            // config
            // if
            // not
            // exists
            this.saveDefaultConfig();
        }

        // Loaded after saveDefaultConfig so that a newly written default file is the one read.
        AdaptiveCamo.config = YamlConfiguration.loadConfiguration(new File("plugins/AdaptiveCamo/config.yml"));

        // Must run after config is set, since sortSuits reads from it.
        AdaptiveCamo.sortSuits(); // Sorts the suits from strings to int

        getServer().getPluginManager().registerEvents(new AdaptiveCamoListener(), this); // Register
        // the
        // listener
        getCommand("adaptivecamo").setExecutor(new AdaptiveCamoCommands()); // Register
        // the
        // commands

        if (AdaptiveCamo.config.getBoolean("enable-version-checking")) {
            if (AdaptiveCamo.isVersionDifferent()) {
                Logger logger = this.getLogger();
                logger.info("---------AdaptiveCamo---------");
                logger.info("Current version: " + this.getDescription().getVersion());
                logger.info("Newest Version: " + AdaptiveCamo.getLatestVersion());
                logger.info("------------------------------");
            }
        }
    }

    public void onDisable() {
        // Clear all stored player states
        AdaptiveCamo.clearMapData();
    }
}
