package au.com.pelrovik.jared.controlproduction;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import au.com.pelrovik.jared.lummox.controlproduction.listener.PlayerListener;

public class CPMain extends JavaPlugin {
    
	public static FileConfiguration Config;
	public static final String LIMIT_MESSAGE = ChatColor.RED + "You have reached your limit for this block / item today";
	private static File playerDataFolder;
	
    @Override
    public void onEnable() {
    	
    	//Loading / initializing Config
    	File dir = this.getDataFolder();
    	File con = new File(dir,"config.yml");
    	dir.mkdir();
    	if (!con.exists()) {
    		this.saveDefaultConfig();
        }
    	Config = this.getConfig();
    	playerDataFolder = new File(dir,"players");
    	playerDataFolder.mkdir();
    	    	
        getServer().getPluginManager().registerEvents(new CPListener(), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(), this);
        
        // 1 hour = 72000
        // Config time restriction is in hours
        // converting to tick rate
        
        Long timer = this.getConfig().getLong("time-restriction") * 72000L;
        
        // A delay of 0 clears at once on enable and then once every period. A server restart also
        // clears everything, because the counts are never saved.
        this.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            @Override
            public void run() {
                CPData.clearData();
            }
        },0L, timer);
    }
    
    @Override
    public void onDisable() {
    	CPData.clearData();
    }
    
    /**
     * The folder of the players' data files, made on enable.
     */
    public static File getPlayerDataFolder() {
    	return playerDataFolder;
    }
    
    /**
     * The data stored in the player's file, or null when the player has no file yet.
     */
    public static FileConfiguration getPlayerData(String playerName) {
    	File file = new File(playerDataFolder, playerName + ".yml");
    	if (!file.exists()) return null;
    	return YamlConfiguration.loadConfiguration(file);
    }
    
}
