package au.com.pelrovik.jared;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Deals with operational commands for the player such as /adaptivecamo reload
 * and /adaptivecamo check.
 */
public class AdaptiveCamoCommands implements CommandExecutor {

	/**
	 * Handles player commands. The CommandSender is used for players.
	 * The command is used for getting the command being sent. The label
	 * is used for the particular name used. The args is used for the arguments.
	 * 
	 * @param sender Info passed from plugin API.
	 * @param command Info passed from plugin API.
	 * @param label Info passed from plugin API.
	 * @param args Info passed from plugin API.
	 */
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		String cmd = command.getName();

		if (cmd.equalsIgnoreCase("adaptivecamo")) {
			// Exactly one argument is accepted: either reload or check.
			if (args.length != 1) {
				sender.sendMessage(ChatColor.RED
						+ "[AdaptiveCamo] Not enough arguments!");
				return false;
			}

			if (args[0].equalsIgnoreCase("reload")) {
				// Senders that are not players, such as the console, skip the permission check.
				if (sender instanceof Player) {
					Player p = (Player) sender;
					if (!p.hasPermission("adaptivecamo.admin")) {

						p.sendMessage(ChatColor.RED + "No permission!");
						return true;
					}
				}
				// Reloads the file from disk directly, so the plugin's own getConfig cache is not
				// used here.
				AdaptiveCamo.config = YamlConfiguration
						.loadConfiguration(new File(
								"plugins/AdaptiveCamo/config.yml"));

				// All states are reset so nobody keeps a flag from the old settings; hidden
				// players are shown here, and onMove hides those who still meet the requirements.
				for (Player online : AdaptiveCamo.instance.getServer()
						.getOnlinePlayers()) {
					AdaptiveCamo setter = new AdaptiveCamo(online);
					if (setter.getInvisible()) {
						for (Player other : AdaptiveCamo.instance.getServer().getOnlinePlayers()) {
							other.showPlayer(online);
						}
					}
					setter.setAllProperties(false);
				}

				// Must follow the config load so the suits are read from the new file.
				AdaptiveCamo.sortSuits();
				sender.sendMessage(ChatColor.GREEN
						+ "[AdaptiveCamo] Successfully reloaded!");
				return true;
			} else if (args[0].equalsIgnoreCase("check")) {
				if (sender instanceof Player) {
					Player p = (Player) sender;
					if (!p.hasPermission("adaptivecamo.admin")) {

						p.sendMessage(ChatColor.RED + "No permission!");
						return true;
					}
				}

				// Both calls fetch the remote file, so one check makes two requests.
				if (AdaptiveCamo.isVersionDifferent()) {
					sender.sendMessage(ChatColor.DARK_PURPLE
							+ "[AdaptiveCamo] New update found: "
							+ AdaptiveCamo.getLatestVersion());
					return true;
				}
				sender.sendMessage(ChatColor.GREEN
						+ "[AdaptiveCamo] Plugin is up to date. ("
						+ AdaptiveCamo.instance.getDescription().getVersion()
						+ ")");
				return true;
			}
		}
		return false;
	}
}
