/* Stand-in for the Bukkit API, written from this project's calls: a crafting grid and its result. */
package org.bukkit.inventory;

public class CraftingInventory {

    private final ItemStack result;

    public CraftingInventory(ItemStack result) {
        this.result = result;
    }

    public ItemStack getResult() {
        return result;
    }
}
