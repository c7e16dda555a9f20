package au.com.pelrovik.jared;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * This class listens for events such as when a player moves, interacts, and
 * attempts to attack.
 */
public class AdaptiveCamoListener implements Listener {

	/**
	 * Sets the properties on join.
	 * 
	 * @param event The event passed by the API.
	 */
	@EventHandler()
	public void onJoin(PlayerJoinEvent event) {
		// Mobdisguise is left as it was; a missing entry already reads as false.
		AdaptiveCamo player = new AdaptiveCamo(event.getPlayer());
		player.setCooldown(false);
		player.setUsage(false);
		player.setInvisible(false);

		// Players already camouflaged stay hidden from whoever joins.
		for (Player online : Bukkit.getOnlinePlayers()) {
			if (new AdaptiveCamo(online).getInvisible() && !event.getPlayer().hasPermission("adaptivecamo.see")) {
				event.getPlayer().hidePlayer(online);
			}
		}
	}

	/**
	 * Grants invisibility when the requirements are met, hiding the player from
	 * players without the ability to see invisible people, and reverts it
	 * otherwise. Sends toggleable messages.
	 * 
	 * @param event The event passed by the API.
	 */
	@EventHandler()
	public void onMove(PlayerMoveEvent event) {
		AdaptiveCamo player = new AdaptiveCamo(event.getPlayer());

		if (player.hasRequirements()) {
			// startUsage also checks this, but skipping the call here avoids an extra config read
			// on every move.
			if (!player.getUsage()) {
				player.startUsage();
					
				
			}

			// Hiding and the message happen only on the change from visible to invisible, not on
			// every move event.
			if (!player.getInvisible()) { // One run of it						
				for (Player online : Bukkit.getOnlinePlayers()) {
					// Players with the see permission keep seeing the player.
					if (!online.hasPermission("adaptivecamo.see")) {
						online.hidePlayer(player.getPlayer()); // Hide the player
					}
				}

				if (AdaptiveCamo.config.getConfigurationSection(
						"activation-message").getBoolean("show")) {
					String colour = AdaptiveCamo.config
							.getConfigurationSection("activation-message")
							.getString("colour");
					String message = AdaptiveCamo.config
							.getConfigurationSection("activation-message")
							.getString("message");
					// The colour must name a ChatColor constant, otherwise valueOf throws.
					player.getPlayer().sendMessage(
							ChatColor.valueOf(colour.toUpperCase()) + message);
				}
			}
			player.setInvisible(true);
			
		} else {
			
			if (player.getInvisible()) { // One run of it
				for (Player online : Bukkit.getOnlinePlayers()) {
					// Shows the player to everyone, including those who never had the player
					// hidden.
					online.showPlayer(player.getPlayer()); // Show the player
				}			
				if (AdaptiveCamo.config.getConfigurationSection(
						"deactivation-message").getBoolean("show")) {
					String colour = AdaptiveCamo.config
							.getConfigurationSection("deactivation-message")
							.getString("colour");
					String message = AdaptiveCamo.config
							.getConfigurationSection("deactivation-message")
							.getString("message");
					player.getPlayer().sendMessage(
							ChatColor.valueOf(colour.toUpperCase()) + message);
				}

				if (AdaptiveCamo.config.getConfigurationSection("timers")
						.getBoolean("start-cooldown-when-deactivates")) {
					// Cooldown starts when the player becomes visible again instead of waiting for
					// the usage timer to run out.
					player.startCooldown();
				}
				player.setInvisible(false);
			}
		}
	}

	/**
	 * This sets whether the player can interact with objects or not such as
	 * activating traps and so on.
	 * 
	 * @param event The event passed by the API.
	 */
	@EventHandler()
	public void onInteraction(PlayerInteractEvent event) {
		AdaptiveCamo player = new AdaptiveCamo(event.getPlayer());

		if (!player.getInvisible()) {// If they aren't invisible
			return;
		}

		Block hit;
		try {
			hit = event.getClickedBlock();
		} catch (Exception e) {
			return;
		}
		if (hit == null) {// Clicked into the air
			return;
		}

		// A blocked interaction is cancelled and the method returns, so only one rule is applied
		// to each click.
		if (hit.getType() == Material.LEVER && !player.canUseLever()) {

			event.setCancelled(true);
			return;
		}

		if (hit.getType() == Material.STONE_BUTTON && !player.canUseButton()) {
			event.setCancelled(true);
			return;

		}

		if (hit.getType() == Material.TRAP_DOOR && !player.canUseTrapDoor()) {
			event.setCancelled(true);
			return;
		}
		if (hit.getType() == Material.WOODEN_DOOR && !player.canUseDoor()) {
			event.setCancelled(true);
			return;
		}
	}

	/**
	 * This sets whether the player can attack other players or mobs.
	 * 
	 * @param event The event passed by the API.
	 */
	@EventHandler()
	public void onAttack(EntityDamageByEntityEvent event) {
		if (!(event.getDamager() instanceof Player)) {// If attacker isn't a
														// player
			return;
		}

		Player p = (Player) event.getDamager();
		AdaptiveCamo player = new AdaptiveCamo(p);

		if (!player.getInvisible()) {// If they aren't invisible
			return;
		}

		if (event.getEntity() instanceof Player) {// If a player
			if (!player.canAttackPlayers()) {
				// The hit still happens but deals no damage; the event is not cancelled.
				event.setDamage(0);
			}
		} else {// Attacking entity
			if (!player.canAttackMobs()) {
				event.setDamage(0);
			}
		}
	}

	/**
	 * This sets whether they can destroy blocks or not.
	 * 
	 * @param event The event passed by the API.
	 */
	@EventHandler()
	public void onBlockDestroy(BlockBreakEvent event) {
		AdaptiveCamo player = new AdaptiveCamo(event.getPlayer());

		if (!player.getInvisible()) {// If they aren't invisible
			return;
		}

		if (!player.canBreakBlocks()) {
			event.setCancelled(true);
		}
	}

	/**
	 * This discards the players data from the plugin when they leave.
	 * 
	 * @param event The event passed by the API.
	 */
	@EventHandler()
	public void onLeave(PlayerQuitEvent event) {
		AdaptiveCamo.clearData(event.getPlayer());
	}
}
