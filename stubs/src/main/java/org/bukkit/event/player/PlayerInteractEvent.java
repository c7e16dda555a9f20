/* Stand-in for the Bukkit API, written from this project's calls: a right click on a block, or on the air. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerInteractEvent extends PlayerEvent {

    private final Block clicked;

    public PlayerInteractEvent(Player player, Block clicked) {
        super(player);
        this.clicked = clicked;
    }

    /** Null for a click on the air. */
    public Block getClickedBlock() {
        return clicked;
    }
}
