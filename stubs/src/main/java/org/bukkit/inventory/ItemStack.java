/* Stand-in for the Bukkit API, written from this project's calls: a stack of items of one type (0 is air). */
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {

    private final int typeId;
    private final int amount;

    public ItemStack(int typeId, int amount) {
        this.typeId = typeId;
        this.amount = amount;
    }

    public Material getType() {
        return Material.getMaterial(typeId);
    }

    public int getTypeId() {
        return typeId;
    }

    public int getAmount() {
        return amount;
    }
}
