/* Stand-in for the Bukkit API, written from this project's calls: the block and item types that the plug-ins name, with their type ids. */
package org.bukkit;

public enum Material {
    /**
     * Only these types, so an id that Bukkit knows but this enum lacks gives null.
     */
    AIR(0), WOODEN_DOOR(64), LEVER(69), STONE_BUTTON(77), TRAP_DOOR(96), WOOD_DOOR(324);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The type with this id, or null for a type that no plug-in names. */
    public static Material getMaterial(int id) {
        for (Material material : values()) {
            if (material.id == id) {
                return material;
            }
        }
        return null;
    }
}
