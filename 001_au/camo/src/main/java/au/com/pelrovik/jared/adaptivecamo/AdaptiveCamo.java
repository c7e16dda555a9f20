package au.com.pelrovik.jared.adaptivecamo;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The start of this version: saves the default config, reads the suits from it and registers the
 * listener that does the rest.
 */
public class AdaptiveCamo extends JavaPlugin {

    private static AdaptiveCamo instance;

    public static AdaptiveCamo getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        this.saveDefaultConfig();
        CamoSuit.readSuits(this.getConfig());
        this.getServer().getPluginManager().registerEvents(new FeatureListener(), this);
    }
}
