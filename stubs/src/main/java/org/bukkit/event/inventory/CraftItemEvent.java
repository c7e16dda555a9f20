/* Stand-in for the Bukkit API, written from this project's calls: a player takes the result of a craft. */
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;

public class CraftItemEvent extends Event {

    private final Player whoClicked;
    private final CraftingInventory inventory;

    public CraftItemEvent(Player whoClicked, CraftingInventory inventory) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public CraftingInventory getInventory() {
        return inventory;
    }
}
