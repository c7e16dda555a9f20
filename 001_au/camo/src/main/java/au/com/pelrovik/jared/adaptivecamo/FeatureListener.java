package au.com.pelrovik.jared.adaptivecamo;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Restrictions apply only while INVISIBLITY is set; visible players are never affected.
 */
public class FeatureListener implements Listener {

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        // players already camouflaged stay hidden from whoever joins
        for (Player online : AdaptiveCamo.getInstance().getServer().getOnlinePlayers()) {
            CamoPlayer info = CamoPlayer.INSTANCES.get(online);
            if (info != null && info.isState(CamoState.INVISIBLITY) && !e.getPlayer().hasPermission("adaptivecamo.see"))
                e.getPlayer().hidePlayer(online);
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        // setup the object
        Player player = e.getPlayer();
        // Creates and registers an entry for any player who moves.
        CamoPlayer info = CamoPlayer.forPlayer(player);

        if (info == null)
            return;

        // is the player wearing the suit with permission?
        if (info.hasRequirements()) {
            // activate the player if needed
            info.activate();
        } else {
            // deactivate, and start the cooldown early if allowed
            info.deactivate();

            // Failing the requirements ends the usage period now instead of when the usage timer
            // runs out.
            if (info.startsCooldownEarly())
                info.startCooldown();
        }
    }

    /**
     * Clicks on air are never cancelled, only clicks on a block.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent e) {
        // setup the player object
        Player player = e.getPlayer();
        CamoPlayer info = CamoPlayer.forPlayer(player);

        if (info == null)
            return;

        // is the player even invis?
        if (!info.isState(CamoState.INVISIBLITY))
            return;

        // are they interacting w/ a block or just air?
        if (e.getClickedBlock() == null)
            return;

        // can the player interact?
        if (!info.canInteract())
            e.setCancelled(true);
    }

    /**
     * Any damaged entity that is not a Player is treated as a mob for the permission check.
     */
    @EventHandler
    public void onAttack(EntityDamageByEntityEvent e) {
        // was an actual player generated this event?
        if (!(e.getDamager() instanceof Player))
            return;

        // setup the player object
        Player player = (Player) e.getDamager();
        CamoPlayer info = CamoPlayer.forPlayer(player);

        if (info == null)
            return;

        // are they even invis?
        if (!info.isState(CamoState.INVISIBLITY))
            return;

        // are they attacking a player or mob?
        if (e.getEntity() instanceof Player) {
            // are they allowed to attack players?
            if (!info.canAttackPlayers())
                e.setCancelled(true);
        } else {
            // are they allowed to attack mobs?
            if (!info.canAttackMobs())
                e.setCancelled(true);
        }

        // A cancelled attack, whether cancelled here or earlier, does not start the cooldown.
        if (!e.isCancelled() && info.startsCooldownOnAttack())
            info.startCooldown();
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        // setup the player object
        Player player = e.getPlayer();
        CamoPlayer info = CamoPlayer.forPlayer(player);

        if (info == null)
            return;

        // are they even invis?
        if (!info.isState(CamoState.INVISIBLITY))
            return;

        // is the player allowed to break blocks?
        if (!info.canBreakBlocks())
            e.setCancelled(true);
    }

    /**
     * Only players with the mob disguise permission avoid being targeted; others can still be
     * targeted while invisible.
     */
    @EventHandler
    public void onEntityTarget(EntityTargetEvent e) {
        // check if this player was targeted
        if (!(e.getTarget() instanceof Player))
            return;

        // setup the player object
        Player player = (Player) e.getTarget();
        CamoPlayer info = CamoPlayer.forPlayer(player);

        if (info == null)
            return;

        // are they even invis?
        if (!info.isState(CamoState.INVISIBLITY))
            return;

        // can the player avoid being targeted by mobs?
        if (info.canUseMobDisguise()) {
            e.setCancelled(true);
            e.setTarget(null);
        }
    }

}
