package com.prinera.dex97;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.module.ModuleDescriptor.Version;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class AdaptiveCamo extends JavaPlugin implements Listener {
	private FileConfiguration Config;
	/**
	 * Keyed by player name. Each entry holds three flags: [0] camo is active and the player is
	 * hidden, [1] the usage timer has been started, [2] the player is cooling down and cannot
	 * activate.
	 */
	private Map<String, Boolean[]> adaptivecamo = new HashMap<String, Boolean[]>();
	private int number_of_suits = 1;
	private int[][] suit;
	private boolean updateAvailable;
	
	@Override
	public void onEnable() {
		(new File("plugins/AdaptiveCamo")).mkdir();
		if (!(new File("plugins/AdaptiveCamo/config.yml")).exists()) {
			saveDefaultConfig();
		}

		Config = YamlConfiguration.loadConfiguration(new File(
				"plugins/AdaptiveCamo/config.yml"));
		
		sortSuit();

		getServer().getPluginManager().registerEvents(this, this);
		
		if (Config.getBoolean("enable-version-checking")) {
			checkVersion();
		}
		
		// Start any players online, so they aren't off for the first time
		for (Player player : getServer().getOnlinePlayers()) {
			String name = player.getName();
			// Entries made here are keyed by the player name, matching the keys used in the
			// handlers.
			adaptivecamo.put(name, new Boolean[] { false, false, false });
		}
	}
	
	/*
	 * Reads the config and sorts the suit objects into a nice array
	 * which can be properly accessed later on.
	 */
	private void sortSuit() {
		String[] armor = new String[] {"leather", "iron", "gold", "chainmail", "diamond"};
		int[] headIds = new int[] {298, 306, 314, 302, 310};
		int[] chestIds = new int[] {299, 307, 315, 303, 311};
		int[] legsIds = new int[] {300, 308, 316, 304, 312};
		int[] bootsIds = new int[] {301, 309, 317, 305, 313};
		
		// Counts number of suits
		while (true) {
			try {
				Config.getConfigurationSection("suit" + (number_of_suits+1)).getString("head");
				number_of_suits++;
			} catch (NullPointerException ex) {
				break;
			}
		}
		
		// Sort out suits
		suit = new int[number_of_suits+1][4]; // 4 pieces of armour
		for (int x = 1; x <= number_of_suits; x++) {
			String number;
			// The first suit's key has no number ("suit"); later ones are "suit2", "suit3" and so
			// on.
			if (x == 1) {
				number = "";
			} else {
				number = "" + x;
			}
			// 0: head, 1: chest, 2: legs, 3:boots
			String head = Config.getConfigurationSection("suit" + number).getString("head");
			String chest = Config.getConfigurationSection("suit" + number).getString("chest");
			String legs = Config.getConfigurationSection("suit" + number).getString("legs");
			String boots = Config.getConfigurationSection("suit" + number).getString("boots");
			
			// Index i pairs each armour name with the same position in the four id arrays. A name
			// that matches none of them leaves that slot at 0, and the slot is then read as an id.
			for (int i = 0; i <= 4; i++) {
				if (head.equalsIgnoreCase(armor[i])) {
					suit[x][0] = headIds[i];
				}
				if (chest.equalsIgnoreCase(armor[i])) {
					suit[x][1] = chestIds[i];
				}
				if (legs.equalsIgnoreCase(armor[i])) {
					suit[x][2] = legsIds[i];
				}
				if (boots.equalsIgnoreCase(armor[i])) {
					suit[x][3] = bootsIds[i];
				}
			}
			
			suit[x][0] = suit[x][0] == 0 ? Config.getConfigurationSection("suit" + number).getInt("head") : suit[x][0];
			suit[x][1] = suit[x][1] == 0 ? Config.getConfigurationSection("suit" + number).getInt("chest") : suit[x][1];
			suit[x][2] = suit[x][2] == 0 ? Config.getConfigurationSection("suit" + number).getInt("legs") : suit[x][2];
			suit[x][3] = suit[x][3] == 0 ? Config.getConfigurationSection("suit" + number).getInt("boots") : suit[x][3];
		}
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		// Reset camo state
		String name = event.getPlayer().getName();
		adaptivecamo.put(name, new Boolean[] { false, false, false });

		// Update checker
		if (updateAvailable) {
			if (event.getPlayer().isOp()) {
				event.getPlayer().sendMessage(ChatColor.DARK_PURPLE + "New version of AdaptiveCamo available:");
				event.getPlayer().sendMessage(ChatColor.DARK_PURPLE + "http://dev.bukkit.org/server-mods/adaptivecamo");
				// Cleared after the first operator who joins is told, so later operators get no
				// notice.
				updateAvailable = false;	
			}
		}

		// Players already camouflaged stay hidden from whoever joins.
		for (Player online : getServer().getOnlinePlayers()) {
			if (adaptivecamo.get(online.getName())[0] && !event.getPlayer().hasPermission("adaptivecamo.see")) {
				event.getPlayer().hidePlayer(online);
			}
		}
	}

	@EventHandler
	public void onMove(PlayerMoveEvent event) {
		Player player = event.getPlayer();
		Boolean[] properties = adaptivecamo.get(player.getName());

		if (hasRequirements(player)) {

			// The usage timer is started before hiding, so the first activating move also starts
			// the countdown.
			if (!properties[1]) {
				startUsageTimer(player);
			}

			if (!properties[0]) {
				for (Player online : Bukkit.getOnlinePlayers()) {
					// Players with adaptivecamo.see still see the camouflaged player.
					if (!online.hasPermission("adaptivecamo.see")) {
						online.hidePlayer(player);
					}
				}

				// Display activation message, if needed
				if (Config.getConfigurationSection("activation-message")
						.getBoolean("show")) {
					String colour = Config.getConfigurationSection(
							"activation-message").getString("colour");
					String message = Config.getConfigurationSection(
							"activation-message").getString("message");
					player.sendMessage(getColorFromString(colour) + message);
				}
			}

			// Set on every qualifying move, while the message above is sent only on the transition
			// from off to on.
			properties[0] = true;
			adaptivecamo.put(player.getName(), properties);
		} else {
			if (properties[0]) {
				// Show player
				for (Player online : Bukkit.getOnlinePlayers()) {
					// Re-shows the player to everyone, including those who could already see them.
					online.showPlayer(player);
				}

				// Display deactivation message, if needed
				if (Config.getConfigurationSection("deactivation-message")
						.getBoolean("show")) {
					String colour = Config.getConfigurationSection(
							"deactivation-message").getString("colour");
					String message = Config.getConfigurationSection(
							"deactivation-message").getString("message");
					player.sendMessage(getColorFromString(colour) + message);
				}

				properties[0] = false;
				adaptivecamo.put(player.getName(), properties);
			}
		}
	}

	@EventHandler
	public void onAttack(EntityDamageByEntityEvent event) {
		if (!(event.getDamager() instanceof Player)) {
			return;
		}
		
		Player attacker = (Player) event.getDamager();
		// Relies on an entry made in onJoin or onEnable for every online player.
		if (!adaptivecamo.get(attacker.getName())[0]) {
			return;
		}

		if (event.getEntity() instanceof Player) {
			if (!attacker.hasPermission("adaptivecamo.active.players")) {
				event.setDamage(0);
			}
		} else {
			if (!attacker.hasPermission("adaptivecamo.active.entity")) {
				event.setDamage(0);
			}
		}
	}

	@EventHandler
	public void onBlockDestroy(BlockBreakEvent event) {
		Player player = event.getPlayer();
		if (!adaptivecamo.get(player.getName())[0]) {
			return;
		}

		if (!player.hasPermission("adaptivecamo.active.break")) {
			event.setCancelled(true);
		}
	}

	@EventHandler
	public void onInteraction(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (!adaptivecamo.get(player.getName())[0]) {
			return;
		}

		Block b;
		try {
			b = event.getClickedBlock();
		} catch (Exception e) {
			return; // Player probably is punching air
		}
		// A click on air gives no block, so there is nothing to restrict.
		if (b == null) {
			return; // Player is punching air
		}

		if (b.getType() == Material.LEVER) {
			if (!player.hasPermission("adaptivecamo.active.lever")) {
				event.setCancelled(true);
				return;
			}
		} else if (b.getType() == Material.WOOD_DOOR
				|| b.getType() == Material.WOODEN_DOOR) {
			if (!player.hasPermission("adaptivecamo.active.door")) {
				event.setCancelled(true);
				return;
			}
		} else if (b.getType() == Material.TRAP_DOOR) {
			if (!player.hasPermission("adaptivecamo.active.trapdoor")) {
				event.setCancelled(true);
				return;
			}
		}

	}

	/*
	 * Start a timer, either starting the cooldown, or letting them carry on
	 * running and starting the change as soon as it hits hit zero.
	 */
	private void startUsageTimer(final Player player) {
		// The config value is in seconds and is multiplied by 20 to get server ticks, so 5 becomes
		// 100 ticks.
		int usage_timer = Config.getConfigurationSection("timers").getInt(
				"usage") * 20;

		// With a usage time of 0, no timer runs and flag [1] is never set, so the camo never
		// expires on its own.
		if (usage_timer == 0) {
			return;
		} else {
			// Schedules only one expiry per usage period, even though this is reached on every
			// qualifying move.
			if (!adaptivecamo.get(player.getName())[1]) {
				getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					@Override
					public void run() {
						startCooldownTimer(player);
					}
				}, usage_timer);
			}

			Boolean[] properties = adaptivecamo.get(player.getName());
			properties[1] = true;
			adaptivecamo.put(player.getName(), properties);
		}

	}

	/*
	 * Cooldown timer: When this expires players can use their suits again.
	 */
	private void startCooldownTimer(final Player player) {
		Boolean[] properties = adaptivecamo.get(player.getName());
		// Setting the cooldown flag makes hasRequirements fail, so the next move turns the camo
		// off.
		properties[2] = true;
		adaptivecamo.put(player.getName(), properties);
		
		int cooldown_timer = Config.getConfigurationSection("timers").getInt(
				"cooldown") * 20;

		if (cooldown_timer == 0) {
			// No cooldown: the player is not held back.
			properties[2] = false;
			return;
		} else {
			// When the cooldown ends, both the usage and cooldown flags are cleared, so a fresh
			// usage timer can start.
			getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {

				@Override
				public void run() {
					Boolean[] properties = adaptivecamo.get(player.getName());
					properties[2] = false;
					properties[1] = false;
					adaptivecamo.put(player.getName(), properties);
				}
				
			}, cooldown_timer);
		}
	}

	/**
	 * All must hold to activate: the use permission, an empty hand (type id 0), sneaking, not
	 * cooling down, and a full matching suit.
	 */
	private boolean hasRequirements(Player player) {
		if (player.hasPermission("adaptivecamo.use")) {
			if (player.getItemInHand().getTypeId() == 0) {
				if (player.isSneaking()) {
					if (!adaptivecamo.get(player.getName())[2]) {
						if (isWearingSuit(player)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	private boolean isWearingSuit(Player player) {
		/*
		 * armor array items: 3 - helmet 2 - chestplate 1 - leggings 0 - boots
		 */
		ItemStack[] armor = player.getInventory().getArmorContents();
		
		// Any one configured suit is enough, and every piece must match that same suit.
		for (int i = 1; i <= number_of_suits; i++) {
			if (armor[3].getTypeId() == suit[i][0] &&
					armor[2].getTypeId() == suit[i][1] &&
					armor[1].getTypeId() == suit[i][2] &&
					armor[0].getTypeId() == suit[i][3]) {
				return true;
			}
		}
		return false;
	}

	private static ChatColor getColorFromString(String string) {
		// Matching ignores case. Any unrecognised name falls back to white.
		string = string.toLowerCase();
		if (string.equalsIgnoreCase("black")) {
			return ChatColor.BLACK;
		} else if (string.equalsIgnoreCase("dark-blue")) {
			return ChatColor.DARK_BLUE;
		} else if (string.equalsIgnoreCase("dark-green")) {
			return ChatColor.DARK_GREEN;
		} else if (string.equalsIgnoreCase("dark-aqua")) {
			return ChatColor.DARK_AQUA;
		} else if (string.equalsIgnoreCase("dark-red")) {
			return ChatColor.DARK_RED;
		} else if (string.equalsIgnoreCase("purple")) {
			return ChatColor.LIGHT_PURPLE;
		} else if (string.equalsIgnoreCase("gold")) {
			return ChatColor.GOLD;
		} else if (string.equalsIgnoreCase("gray")) {
			return ChatColor.GRAY;
		} else if (string.equalsIgnoreCase("dark-gray")) {
			return ChatColor.DARK_GRAY;
		} else if (string.equalsIgnoreCase("green")) {
			return ChatColor.GREEN;
		} else if (string.equalsIgnoreCase("aqua")) {
			return ChatColor.AQUA;
		} else if (string.equalsIgnoreCase("red")) {
			return ChatColor.RED;
		} else if (string.equalsIgnoreCase("yellow")) {
			return ChatColor.YELLOW;
		} else {
			return ChatColor.WHITE;
		}
	}

	private void checkVersion() {
		String current = this.getDescription().getVersion();
		String newest = "";
		int compared;

		try {
			URL url = new URL("http://updates.example/bukkit/adaptivecamo.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(
					url.openStream()));

			String inputLine;

			while ((inputLine = br.readLine()) != null) {
				newest += inputLine;
			}

			br.close();

			// Compared part by part as numbers, so 1.10 is newer than 1.9, and 2.0 than 1.10.
			compared = Version.parse(newest).compareTo(Version.parse(current));
		} catch (Exception ex) {
			// Any network or read failure, or a version that isn't one, leaves the update flag
			// unset without logging.
			return;
		}

		Logger logger = this.getLogger();
		
		if (compared > 0) {
			logger.info("++++++++++++++++++++++++++++++++++");
			logger.info("New version available: " + newest);
			logger.info("Please see BukkitDev project.");
			logger.info("++++++++++++++++++++++++++++++++++");
			updateAvailable = true;
		}
	}
}
