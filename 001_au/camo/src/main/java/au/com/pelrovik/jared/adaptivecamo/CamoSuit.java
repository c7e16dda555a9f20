package au.com.pelrovik.jared.adaptivecamo;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One suit from the config sections suit, suit2, suit3 and so on, each naming the armour (leather,
 * iron, gold, chainmail or diamond), or the item id, of its head, chest, legs and boots.
 */
class CamoSuit {

    /**
     * Shared by every CamoPlayer. readSuits replaces its whole contents.
     */
    protected static final List<CamoSuit> SUITS = new ArrayList<CamoSuit>();

    private static final String[] PIECES = { "head", "chest", "legs", "boots" };
    private static final String[] ARMOUR = { "leather", "iron", "gold", "chainmail", "diamond" };
    // Item id of each armour's helmet; its chestplate, leggings and boots follow it in that order.
    private static final int[] HEAD_IDS = { 298, 306, 314, 302, 310 };

    // Head, chest, legs and boots; a piece that names none of the armours is read as an item id.
    private final int[] ids = new int[PIECES.length];

    private CamoSuit(ConfigurationSection section) {
        for (int piece = 0; piece < PIECES.length; piece++) {
            for (int i = 0; i < ARMOUR.length; i++)
                if (ARMOUR[i].equalsIgnoreCase(section.getString(PIECES[piece])))
                    ids[piece] = HEAD_IDS[i] + piece;
            // 0 here means no armour name matched, so the value is read as an item id.
            if (ids[piece] == 0)
                ids[piece] = section.getInt(PIECES[piece]);
        }
    }

    /**
     * Reads the suits again, up to the first missing section.
     */
    public static void readSuits(FileConfiguration config) {
        SUITS.clear();
        ConfigurationSection section = config.getConfigurationSection("suit");
        // The first section is the unnumbered "suit", so numbering starts at 2. Reading stops at
        // the first number that has no section.
        for (int number = 2; section != null; number++) {
            SUITS.add(new CamoSuit(section));
            section = config.getConfigurationSection("suit" + number);
        }
    }

    public boolean isWearing(Player player) {
        // The armour slots run boots, legs, chest, head.
        ItemStack[] armour = player.getInventory().getArmorContents();
        for (int piece = 0; piece < PIECES.length; piece++)
            if (armour[3 - piece].getTypeId() != ids[piece])
                return false;
        return true;
    }
}
