package au.com.pelrovik.jared;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.module.ModuleDescriptor.Version;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * This class deals with most of the plugin. This keeps track of who is
 * invisible, whether a player is timing their usage or has a cooldown, sorts
 * armour sets, fetches the newest version number and clears the stored player
 * states.
 */
public class AdaptiveCamo {

    /**
     * Set by the plugin on enable; the scheduler and version calls below need it to be non-null
     * first.
     */
    public static Plugin instance;
    public static FileConfiguration config;
    /**
     * Starts at 1 because the first suit is read from the section "suit" with no number; sortSuits
     * counts upward from here.
     */
    public static int number_of_suits = 1;
    /**
     * Indexed from 1 to number_of_suits, so row 0 is never filled; columns are head, chest, legs,
     * boots item ids.
     */
    public static int[][] suit;
    /**
     * These maps are keyed by player name, which stays the same when the display name changes.
     */
    private static Map<String, Boolean> invisible = new HashMap<String, Boolean>();
    private static Map<String, Boolean> usage = new HashMap<String, Boolean>();
    private static Map<String, Boolean> cooldown = new HashMap<String, Boolean>();
    private static Map<String, Boolean> mobdisguise = new HashMap<String, Boolean>();
    private static Map<String, Integer> usageTask = new HashMap<String, Integer>();

    private Player player;

    public AdaptiveCamo(Player player) {
        this.player = player;
    }

    /**
     * Changes whether or not the player is invisible
     * 
     * @param b if the player is invisible
     */
    public void setInvisible(boolean b) {
        // Keyed by player name, matching the getters and clearData.
        invisible.put(player.getName(), b);
    }

    /**
     * Changes whether or not the player is timing their usage
     * 
     * @param b if the player is timing their usage
     */
    public void setUsage(boolean b) {
        usage.put(player.getName(), b);
    }

    /**
     * Changes whether or not the player is on their cooldown
     * 
     * @param b if the player is on a cooldown
     */
    public void setCooldown(boolean b) {
        cooldown.put(player.getName(), b);
    }

    /**
     * Changes whether or not the player is a mobdisguise
     * 
     * @param b if the player is a mobdisguise
     */
    public void setMobDisguise(boolean b) {
        mobdisguise.put(player.getName(), b);
    }

    /**
     * Sets all the boolean records that are attached to this player.
     * 
     * @param b True or false
     */
    public void setAllProperties(boolean b) {
        setCooldown(b);
        setInvisible(b);
        setUsage(b);
        setMobDisguise(b);
    }

    /**
     * Gets the Player associated with this class
     * 
     * @return The player this instance was created for
     */
    public Player getPlayer() {
        return this.player;
    }

    /**
     * Gets whether a player is invisible or not
     * 
     * @return True or false whether the player is invisible
     */
    public boolean getInvisible() {
        // A player with no entry counts as not invisible, so a missing record means the ability is
        // off.
        if (invisible.containsKey(player.getName())) {
            if (invisible.get(player.getName())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Gets whether a player is timing their usage or not
     * 
     * @return True or false whether the player is currently timing their usage
     */
    public boolean getUsage() {
        if (usage.containsKey(player.getName())) {
            if (usage.get(player.getName())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Gets whether a player is on a cooldown or not
     * 
     * @return True or false whether the player is on cooldown
     */
    public boolean getCooldown() {
        if (cooldown.containsKey(player.getName())) {
            if (cooldown.get(player.getName())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Checks if the player could attack mobs or not
     * 
     * @return True or false if the player has permission to hit mobs
     */
    public boolean canAttackMobs() {
        if (player.hasPermission("adaptivecamo.active.entity")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the player could attack players or not
     * 
     * @return True or false if the player has permission to hit players
     */
    public boolean canAttackPlayers() {
        if (player.hasPermission("adaptivecamo.active.player")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the player could break blocks or not
     * 
     * @return True or false if the player has permission to break blocks
     */
    public boolean canBreakBlocks() {
        if (player.hasPermission("adaptivecamo.active.break")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the player could use a lever or not.
     * 
     * @return True or false if the player has permission to use a lever
     */
    public boolean canUseLever() {
        if (player.hasPermission("adaptivecamo.active.lever")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the player could use a button or not.
     * 
     * @return True or false if the player has permission to use a button
     */
    public boolean canUseButton() {
        if (player.hasPermission("adaptivecamo.active.button")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the player could use a door or not.
     * 
     * @return True or false if the player has permission to use a door
     */
    public boolean canUseDoor() {
        if (player.hasPermission("adaptivecamo.active.door")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the player could use a trapdoor or not.
     * 
     * @return True or false if the player has permission to use a trap door
     */
    public boolean canUseTrapDoor() {
        if (player.hasPermission("adaptivecamo.active.trapdoor")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the player could use mobdisguise or not.
     * 
     * @return True or false if the player has permission to use mobdisguise
     */
    public boolean canUseMobDisguise() {
        if (player.hasPermission("adaptivecamo.active.mobdisguise")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the player has all the requirements to enable their invisibility
     * 
     * @return True or false if the player has all the requirements to enable
     */
    public boolean hasRequirements() {
        // Every condition must hold at once: permission, an empty hand (type id 0), sneaking, no
        // cooldown and a matching suit.
        if (player.hasPermission("adaptivecamo.use") && player.getItemInHand().getTypeId() == 0 && player.isSneaking() && !getCooldown() && this.isWearingSuit()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the player is wearing the suit or not
     * 
     * @return True or false if the player wears one of the configured armour sets
     */
    public boolean isWearingSuit() {
        // The armour array is ordered boots, legs, chest, helmet, which is why index 3 is compared
        // with the head column.
        ItemStack[] inv = player.getInventory().getArmorContents();

        // Starts at 1 to match the rows filled by sortSuits; the loop reads suit, so sortSuits
        // must have run first.
        for (int i = 1; i <= number_of_suits; i++) {
            if (inv[3].getTypeId() == suit[i][0] && inv[2].getTypeId() == suit[i][1] && inv[1].getTypeId() == suit[i][2] && inv[0].getTypeId() == suit[i][3]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts out the armour sets by a String to an Int.
     */
    public static void sortSuits() {
        String[] armor = { "leather", "iron", "gold", "chainmail", "diamond" }; // Possible
        // types
        int[] headIds = { 298, 306, 314, 302, 310 }; // Corresponding head values
        int[] chestIds = { 299, 307, 315, 303, 311 }; // Corresponding chest values
        int[] legIds = { 300, 308, 316, 304, 312 }; // Corresponding legs values
        int[] bootIds = { 301, 309, 317, 305, 313 }; // Corresponding boots values

        // Counted again from the first suit, so a reload reads exactly the suits in the file.
        number_of_suits = 1;
        try {// See how many suits there are and read them in as strings

            // Counts sections "suit2", "suit3" and so on until one is missing; a missing section
            // makes getConfigurationSection return null and the call throws, ending the loop.
            // Example: sections suit, suit2, suit3 leave number_of_suits at 3.
            while (true) { // Keep reading in till there isn't any more
                config.getConfigurationSection("suit" + (number_of_suits + 1)).getString("head");

                // The increment comes after the read, so it only counts sections that exist.
                number_of_suits++;
            }
        } catch (NullPointerException e) {
            // No further suit section in the config
        }

        // One extra row so suits can be indexed from 1.
        suit = new int[number_of_suits + 1][4]; // Create the multi-dimensional
        // int[] array

        for (int i = 1; i <= number_of_suits; i++) {
            // Suit 1 uses the unnumbered name "suit"; the others use "suit" plus their number.
            String str = "";
            if (i != 1) {
                str = "" + i;
            }

            String head = config.getConfigurationSection("suit" + str).getString("head");
            String chest = config.getConfigurationSection("suit" + str).getString("chest");
            String legs = config.getConfigurationSection("suit" + str).getString("legs");
            String boots = config.getConfigurationSection("suit" + str).getString("boots");

            // j runs from 0 to 4, covering the five entries of the name and id tables.
            for (int j = 0; j <= 4; j++) {
                // Names are matched ignoring case; a name that matches none of the five leaves
                // that slot at 0, and the slot is then read as an item id.
                if (head.equalsIgnoreCase(armor[j])) {
                    suit[i][0] = headIds[j];
                }
                if (chest.equalsIgnoreCase(armor[j])) {
                    suit[i][1] = chestIds[j];
                }
                if (legs.equalsIgnoreCase(armor[j])) {
                    suit[i][2] = legIds[j];
                }
                if (boots.equalsIgnoreCase(armor[j])) {
                    suit[i][3] = bootIds[j];
                }
            }

            if (suit[i][0] == 0) {
                suit[i][0] = config.getConfigurationSection("suit" + str).getInt("head");

            }
            if (suit[i][1] == 0) {
                suit[i][1] = config.getConfigurationSection("suit" + str).getInt("chest");

            }
            if (suit[i][2] == 0) {
                suit[i][2] = config.getConfigurationSection("suit" + str).getInt("legs");

            }
            if (suit[i][3] == 0) {
                suit[i][3] = config.getConfigurationSection("suit" + str).getInt("boots");

            }
        }
    }

    /**
     * Starts checking whether a user has been using their invisibility for the
     * maximum limit.
     */
    public void startUsage() {
        // Seconds times 20 gives ticks. Example: 10 seconds is 200 ticks.
        Long timer = config.getConfigurationSection("timers").getLong("usage") * 20;
        // A zero value turns the usage limit off, and in that case usage is never set.
        if (timer == 0) { // Check if there is usage timer or not
            return;
        }

        // Only the first call schedules the task, so later calls while usage is set do not add
        // more cooldown timers.
        if (!this.getUsage()) {
            usageTask.put(player.getName(), instance.getServer().getScheduler().scheduleSyncDelayedTask(instance, new Runnable() {
                public void run() {
                    startCooldown(); // Starts looking for a cooldown
                }
            }, timer)); // Wait for this length to start looking for a
            // cooldown
        }
        this.setUsage(true);
    }

    /**
     * Starts checking whether a player has exceeded their usage limit or not.
     * If so, then they start their cooldown.
     */
    public void startCooldown() {
        // Seconds times 20 gives ticks; zero turns the cooldown off, and usage then stays set.
        Long timer = config.getConfigurationSection("timers").getLong("cooldown") * 20;
        if (timer == 0) { // Check if there is cooldown timer or not
            return;
        }

        setCooldown(true);
        // The usage period ends here, so its timer must not start a cooldown in a later one.
        instance.getServer().getScheduler().cancelTask(usageTask.getOrDefault(player.getName(), -1));
        // When the delay ends, both cooldown and usage are cleared so the player can start a new
        // usage period.
        instance.getServer().getScheduler().scheduleSyncDelayedTask(instance, new Runnable() {
            public void run() {
                setCooldown(false); // Reset all their states back to false
                setUsage(false);

            }
        }, timer);
    }

    /**
     * Checks if the current version of the plugin is different to the newest
     * listed version.
     * 
     * @return True if the versions are different
     */
    public static boolean isVersionDifferent() {
        String current = instance.getDescription().getVersion();
        String newest = "";
        int compared;
        try {
            URL url = new URL("http://updates.example/bukkit/adaptivecamo.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
            String line;

            while ((line = br.readLine()) != null) {
                newest = newest + line;
            }
            br.close();

            // Compared part by part as numbers. Example: 1.10 is newer than 1.9, and 2.0 than 1.10.
            compared = Version.parse(current).compareTo(Version.parse(newest));
        } catch (Exception e) {

            // Any network or read failure, or a version that isn't one, is reported as no update.
            return false;
        }

        if (compared < 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the newest listed version of the plugin on the file.
     * 
     * @return String value of the newest version of the plugin if it can be
     *         retrieved from the website.
     */
    public static String getLatestVersion() {
        String toReturn = "";
        try {
            URL url = new URL("http://updates.example/bukkit/adaptivecamo.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
            String line;

            while ((line = br.readLine()) != null) {
                toReturn = toReturn + line;
            }
            br.close();
        } catch (Exception e) {
            // Returns null when the fetch fails, so callers that print the result may show "null".
            return null;
        }

        return toReturn;
    }

    /**
     * Clears all the information this plugin has on a particular user (mainly
     * used when they leave the server). Due to temp timers
     * 
     * @param player The player to clear information of. Takes a player instance
     *        (especially useful to pass PlayerQuitEvent)
     */
    public static void clearData(Player player) {
        // Mobdisguise is not removed here; only clearMapData empties that map.
        String name = player.getName();

        invisible.remove(name);
        usage.remove(name);
        cooldown.remove(name);
    }

    /**
     * Clears all the internal boolean records the plugin has on the player.
     * Used to quickly clear all information when disabled
     */
    public static void clearMapData() {
        // Empties every map, so all players count as visible and with no timers afterwards.
        invisible.clear();
        usage.clear();
        cooldown.clear();
        mobdisguise.clear();
    }
}
