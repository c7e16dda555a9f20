/* Stand-in for the Bukkit API, written from this project's calls: a block of one type. */
package org.bukkit.block;

import org.bukkit.Material;

public class Block {

    private final int typeId;

    public Block(int typeId) {
        this.typeId = typeId;
    }

    public Material getType() {
        return Material.getMaterial(typeId);
    }

    public int getTypeId() {
        return typeId;
    }
}
