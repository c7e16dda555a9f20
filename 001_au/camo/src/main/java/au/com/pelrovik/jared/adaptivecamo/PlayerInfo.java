/*
 * Tracks per-player camouflage settings and timing. Each instance wraps one player. At
 * construction it reads usage and cooldown durations, in seconds, from numeric permission
 * suffixes, and it answers capability checks directly from permissions. Camouflage states live in
 * static sets keyed by player name, so every instance for the same name shares them. resetMapData
 * must run before setState, getState or clearData, because those look up a set per state.
 * startUsage schedules startCooldown after the usage time, and the cooldown task later clears both
 * COOLDOWN and USAGE.
 */
package au.com.pelrovik.jared.adaptivecamo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

class PlayerInfo {
    /**
     * Holds one set of player names per state; the sets exist only after resetMapData fills them,
     * and a missing set makes lookups throw NullPointerException.
     */
    private static final Map<CamoState, Set<String>> STATE = new HashMap<>();
    /**
     * The last usage task scheduled for each player name.
     */
    private static final Map<String, Integer> USAGE_TASK = new HashMap<>();
    private Player player;
    private Long usageTimer = 0L;
    private Long cooldownTimer = 0L;

    public PlayerInfo (Player p) {
        this.player = p;
        for (PermissionAttachmentInfo i : p.getEffectivePermissions()) {
            String perm = i.getPermission();
            if (perm.startsWith("adaptivecamo.active.usage")) {
                try {
                    // Takes the fourth dot-separated segment, so "adaptivecamo.active.usage.30"
                    // gives 30 seconds. If several such permissions exist, the last one iterated
                    // wins. A bare "adaptivecamo.active.usage" is invalid too.
                    usageTimer = Long.parseLong(perm.split("\\.")[3]);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
                    AdaptiveCamo.getInstance().getLogger().log(Level.WARNING, "Usage timer for "+player.getName()+" is invalid!");
                }
            } else if (perm.startsWith("adaptivecamo.active.cooldown")) {
                try {
                    // Parsed the same way as the usage timer; a value of zero makes startCooldown
                    // return without doing anything.
                    cooldownTimer = Long.parseLong(perm.split("\\.")[3]);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
                    AdaptiveCamo.getInstance().getLogger().log(Level.WARNING, "Cooldown timer for "+player.getName()+" is invalid!");
                }
            }
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void setState(CamoState state, boolean bool) {
        if (bool) {
            // Keyed by name rather than by instance, so any other PlayerInfo for the same player
            // sees this change.
            STATE.get(state).add(player.getName());
        } else {
            STATE.get(state).remove(player.getName());
        }
    }

    public boolean getState(CamoState state) {
        return STATE.get(state).contains(player.getName());
    }

    public Long getUsageTimer() {
        return usageTimer;
    }

    public Long getCooldownTimer() {
        return cooldownTimer;
    }

    public boolean startsCooldownEarly() {
        return player.hasPermission("adaptivecamo.active.earlycooldown");
    }

    public boolean startsCooldownOnAttack() {
        return player.hasPermission("adaptivecamo.active.earlycooldown.attack");
    }

    public boolean canAttackMobs() {
        return player.hasPermission("adaptivecamo.active.entity");
    }

    public boolean canAttackPlayers() {
        return player.hasPermission("adaptivecamo.active.player");
    }

    public boolean canBreakBlocks() {
        return player.hasPermission("adaptivecamo.active.break");
    }

    public boolean canInteract() {
        return player.hasPermission("adaptivecamo.active.interact");
    }

    public boolean canUseMobDisguise() {
        return player.hasPermission("adaptivecamo.active.mobdisguise");
    }

    public boolean hasRequirements() {
        boolean wearing = false;
        for (CamoSuit cs : CamoSuit.SUITS) {
            // The player qualifies if any suit in CamoSuit.SUITS is worn; the loop runs on after a
            // match without changing the result.
            if (cs.isWearing(player)) wearing = true;
        }
        // Every condition must hold: the use permission, an empty hand (type id 0), sneaking, and
        // not being in cooldown.
        return player.hasPermission("adaptivecamo.use") && 
            player.getItemInHand().getTypeId() == 0 && 
            player.isSneaking() && 
            !getState(CamoState.COOLDOWN) && wearing;
    }

    public void startUsage() {
        // Converts seconds to server ticks at 20 per second, e.g. 30 seconds gives 600 ticks. Zero
        // skips everything, leaving USAGE unset.
        Long timer = getUsageTimer() * 20L;
        if (timer == 0) {
            return;
        }
        // Only the first call in a usage period schedules the timer; later calls while USAGE is
        // set only set it again, so the period is not extended.
        if (!getState(CamoState.USAGE)) {
            USAGE_TASK.put(player.getName(), AdaptiveCamo.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(AdaptiveCamo.getInstance(), new Runnable() {
                @Override
                public void run() {
                    startCooldown();
                }
            }, timer));
        }
        setState(CamoState.USAGE, true);
    }

    public void startCooldown() {
        // For example, 10 seconds gives 200 ticks. With zero, the method returns before setting
        // COOLDOWN or cancelling the usage task.
        Long timer = getCooldownTimer() * 20L;
        if (timer == 0) {
            return;
        }
        setState(CamoState.COOLDOWN, true);
        // The usage period ends here, so its timer must not start a cooldown in a later one.
        AdaptiveCamo.getInstance().getServer().getScheduler().cancelTask(USAGE_TASK.getOrDefault(player.getName(), -1));
        AdaptiveCamo.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(AdaptiveCamo.getInstance(), new Runnable() {
            @Override
            public void run() {
                // Clearing USAGE here lets the next startUsage schedule a fresh usage timer.
                setState(CamoState.COOLDOWN, false);
                setState(CamoState.USAGE, false);
            }
        }, timer);
    }

    /**
     * Removes the name from every state set; tasks already scheduled, including the one stored in
     * USAGE_TASK, keep running.
     */
    public static void clearData(Player p) {
        for (CamoState s : CamoState.values()) {
            STATE.get(s).remove(p.getName());
        }
    }

    /**
     * Replaces each state's set with an empty one, dropping every player's state at once.
     */
    public static void resetMapData() {
        for (CamoState s : CamoState.values()) {
            STATE.put(s, new HashSet<String>());
        }
    }
}
