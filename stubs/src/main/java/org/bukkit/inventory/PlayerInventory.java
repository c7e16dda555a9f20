/* Stand-in for the Bukkit API, written from this project's calls: a player's armour slots. */
package org.bukkit.inventory;

public class PlayerInventory {

    /** Boots, legs, chest, head. */
    private ItemStack[] armour = { new ItemStack(0, 0), new ItemStack(0, 0), new ItemStack(0, 0), new ItemStack(0, 0) };

    public ItemStack[] getArmorContents() {
        return armour.clone();
    }

    public void setArmorContents(ItemStack[] items) {
        armour = items.clone();
    }
}
