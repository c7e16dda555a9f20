/*
 * Bukkit handlers for block breaks, block places and crafting that enforce the limits kept by
 * CPData. For a player in a group, each handler asks the matching can* check. A refusal sends
 * LIMIT_MESSAGE and cancels the event, and only an allowed action is added to the player's count.
 */
package au.com.pelrovik.jared.controlproduction;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.CraftItemEvent;

public class CPListener implements Listener {
    
    /**
     * Players with no matching group are never checked or counted, nor is an event that another
     * plug-in has already cancelled.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
    	Player breaker = e.getPlayer();
    	if(CPData.isInGroup(breaker)) {
    		if (!CPData.canBreak(breaker, e.getBlock().getTypeId())) {
    			breaker.sendMessage(CPMain.LIMIT_MESSAGE);
    			// Cancelling stops the break, and the count stays unchanged, so the limit remains
    			// reached.
    			e.setCancelled(true); 
    		}
    		else CPData.incrementDestroyed(breaker, e.getBlock().getTypeId()); 
    	}
    }
    
    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent e) {
    	Player placer = e.getPlayer();
    	if(CPData.isInGroup(placer)) {
    		if (!CPData.canPlace(placer, e.getBlockPlaced().getTypeId())) {
    			placer.sendMessage(CPMain.LIMIT_MESSAGE);
    			e.setCancelled(true);
    		}
    		else CPData.incrementPlaced(placer, e.getBlockPlaced().getTypeId());
    	}
    }
    
    @EventHandler(ignoreCancelled = true)
    public void onCraft(CraftItemEvent e) {
    	// The cast throws ClassCastException if the clicker is not a Player.
    	Player crafter = (Player) e.getWhoClicked();
    	if(CPData.isInGroup(crafter)) {
    		if (!CPData.canCraft(crafter, e.getInventory().getResult().getTypeId(),e.getInventory().getResult().getAmount())) {
    			crafter.sendMessage(CPMain.LIMIT_MESSAGE);
    			e.setCancelled(true);
    		}
    		else CPData.incrementCrafted(crafter, e.getInventory().getResult().getTypeId(), e.getInventory().getResult().getAmount());
    	}
    }
    
}
