/*
 * Tracks each player's camouflage for a Bukkit plugin: a set of CamoState flags, plus usage and
 * cooldown durations read from the config group the player's permissions select. Instances are
 * created lazily by forPlayer and registered in the static INSTANCES map keyed by Player, which
 * FeatureListener also reads. activate starts the usage timer and hides the player from online
 * players without the see permission. When that delay ends, startCooldown deactivates the player,
 * cancels the usage task and schedules clearing both USAGE and COOLDOWN. Permission checks are
 * read live from the Player on each call.
 */
package au.com.pelrovik.jared.adaptivecamo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

class CamoPlayer {

    /**
     * Read once when the class is initialized and shared by every instance.
     */
    private static final AdaptiveCamo PLUGIN = AdaptiveCamo.getInstance();

    /**
     * Filled only by the constructor, so later forPlayer calls for the same Player return the same
     * object.
     */
    protected static final Map<Player, CamoPlayer> INSTANCES = new HashMap<Player, CamoPlayer>();

    private Player player;
    private Set<CamoState> states;
    /**
     * Seconds from config, turned into server ticks by multiplying by 20; zero disables the timer.
     */
    private Long usageTimer = 0L;
    private Long cooldownTimer = 0L;
    /**
     * Scheduler id of the pending usage-to-cooldown task; -1 until one is scheduled.
     */
    private int usageTask = -1;

    /**
     * On a miss the constructor builds and registers a new instance, so the result is never null.
     */
    public static CamoPlayer forPlayer(Player player) {
        CamoPlayer instance = INSTANCES.get(player);
        return (instance == null) ? new CamoPlayer(player) : instance;
    }

    private CamoPlayer(Player owner) {
        this.player = owner;
        this.states = new HashSet<CamoState>();

        // set the group for this person
        String group = "default";
        // Takes the first key under "timers", in the section's key order, whose
        // adaptivecamo.timer.<key> permission the player holds; if none matches, the "default"
        // group is used.
        for (String key : PLUGIN.getConfig()
                .getConfigurationSection("timers").getKeys(false))
            if (player.hasPermission(String.format("adaptivecamo.timer.%s", key))) {
                group = key;
                break;
            }

        // set the usage and cooldown time for the player
        this.usageTimer = PLUGIN.getConfig().getLong(String.format("timers.%s.usage", group));
        this.cooldownTimer = PLUGIN.getConfig().getLong(String.format("timers.%s.cooldown", group));

        // register the instance
        INSTANCES.put(this.player, this);
    }

    /**
     * Adds or removes one flag; adding one already present changes nothing.
     */
    public void setState(CamoState state, boolean active) {
        if (active)
            states.add(state);
        else
            states.remove(state);
    }

    public boolean isState(CamoState state) {
        return states.contains(state);
    }

    public Long getUsageTimer() {
        return this.usageTimer;
    }

    public Long getCooldownTimer() {
        return this.cooldownTimer;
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

    /**
     * All five must hold: use permission, empty hand, sneaking, not in cooldown, and wearing at
     * least one suit from CamoSuit.SUITS.
     */
    public boolean hasRequirements() {
        boolean wearing = false;

        for (CamoSuit suit : CamoSuit.SUITS)
            if (suit.isWearing(player))
                wearing = true;

        return player.hasPermission("adaptivecamo.use") &&
                player.getItemInHand().getType() == Material.AIR &&
                player.isSneaking() && !this.isState(CamoState.COOLDOWN) && wearing;
    }

    public void startUsage() {
        // Converts seconds to ticks, e.g. 30 seconds gives a 600-tick delay.
        Long timer = this.getUsageTimer() * 20L;

        // is the timer enabled?
        if (timer == 0L)
            return;

        // Schedules only when not already in USAGE, so repeated calls while camouflaged keep the
        // first deadline instead of restarting it.
        if (!this.isState(CamoState.USAGE))
            this.usageTask = PLUGIN.getServer().getScheduler().scheduleSyncDelayedTask(PLUGIN, new Runnable(){
                public void run() {
                    CamoPlayer.this.startCooldown();
                }
            }, timer);

        this.setState(CamoState.USAGE, true);
    }

    public void startCooldown() {
        // A zero cooldown returns here, leaving INVISIBLITY and USAGE untouched.
        Long timer = this.getCooldownTimer() * 20L;

        // is the timer enabled?
        if (timer == 0L)
            return;

        // COOLDOWN is set before deactivating, so hasRequirements fails at once and the player
        // cannot reactivate during the cooldown.
        this.setState(CamoState.COOLDOWN, true);
        this.deactivate();
        // the usage period ends here, so its timer must not start a cooldown in a later one
        PLUGIN.getServer().getScheduler().cancelTask(this.usageTask);

        // When the cooldown ends both flags clear, so the next activate starts a fresh usage
        // period.
        PLUGIN.getServer().getScheduler().scheduleSyncDelayedTask(PLUGIN, new Runnable(){
            public void run() {
                CamoPlayer.this.setState(CamoState.COOLDOWN, false);
                CamoPlayer.this.setState(CamoState.USAGE, false);
            }
        }, timer);
    }

    public void activate() {
        // Usage timing starts even if the player is already hidden by other means; the two guards
        // below skip only the hiding step.
        if (!this.isState(CamoState.USAGE))
           this.startUsage();

        // Prevent from running this code more than once
        if (this.isState(CamoState.INVISIBLITY))
            return;

        // Only apply invis and hide the player if NOT already invis
        if (this.isVanished())
            return;

        // hide the player from anyone without the 'see' permission
        for (Player p : PLUGIN.getServer().getOnlinePlayers())
            if (!p.hasPermission("adaptivecamo.see"))
                p.hidePlayer(this.player);

        // send the message to the player if enabled
        if (PLUGIN.getConfig().getBoolean("activation-message.show")) {
            String colour = PLUGIN.getConfig().getString("activation-message.colour");
            String message = PLUGIN.getConfig().getString("activation-message.message");
            // The colour string is upper-cased to match a ChatColor constant name, e.g. "red"
            // becomes RED; valueOf throws on an unknown name.
            player.sendMessage(ChatColor.valueOf(colour.toUpperCase()) + message);
        }

        // Clear the target of all mobs
        if (this.canUseMobDisguise())
            for (Entity entity : player.getNearbyEntities(100, 100, 100))
                if (entity instanceof Creature) {
                    Creature creature = (Creature) entity;
                    // Only creatures currently targeting this player lose their target; other
                    // creatures within 100 blocks keep theirs.
                    if (creature.getTarget() != null && creature.getTarget().equals(player))
                        creature.setTarget(null);
                }

        // Add the player to the invis list
        this.setState(CamoState.INVISIBLITY, true);
    }

    /**
     * Returns unless INVISIBLITY is set, so the reveal and message happen once per activation.
     */
    public void deactivate() {
        if (!this.isState(CamoState.INVISIBLITY))
            return;

        // show the player to everyone
        for (Player p : PLUGIN.getServer().getOnlinePlayers())
            p.showPlayer(this.player);

        // send the message to the player if enabled
        if (PLUGIN.getConfig().getBoolean("deactivation-message.show")) {
            String colour = PLUGIN.getConfig().getString("deactivation-message.colour");
            String message = PLUGIN.getConfig().getString("deactivation-message.message");
            player.sendMessage(ChatColor.valueOf(colour.toUpperCase()) + message);
        }

        // Remove the player from the invis list
        this.setState(CamoState.INVISIBLITY, false);
    }

    /**
     * True as soon as any online player cannot see this one, whatever hid them; activate uses this
     * to avoid hiding twice.
     */
    public boolean isVanished() {
        for (Player p : PLUGIN.getServer().getOnlinePlayers())
            if (!p.canSee(this.player))
                return true;
        return false;
    }

}
