/* Stand-in for the Bukkit API, written from this project's calls: an online player, whose messages and sight the server prints. */
package org.bukkit.entity;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;

/**
 * Messages, visibility changes and target changes become printed lines on the server's output,
 * unlike Bukkit, which sends them to the player's client; permissions, operator flag, sneaking,
 * held item and armour are plain fields that only the setters here change.
 */
public class Player extends Entity implements CommandSender {

    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<String> permissions = new LinkedHashSet<String>();
    private final Set<Player> hidden = new HashSet<Player>();
    private ItemStack itemInHand = new ItemStack(0, 0);
    private boolean sneaking;
    private boolean op;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    /** An operator holds every permission. */
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> infos = new LinkedHashSet<PermissionAttachmentInfo>();
        for (String permission : permissions) {
            infos.add(new PermissionAttachmentInfo(permission));
        }
        return infos;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public void setItemInHand(ItemStack item) {
        itemInHand = item;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Every other player and every mob in the world: the stand-in world has no distances. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> entities = server.getEntities();
        entities.remove(this);
        return entities;
    }

    /** A player always sees themselves; the server prints each change. */
    public void hidePlayer(Player player) {
        if (player != this && hidden.add(player)) {
            server.print(name + " can't see " + player.getName());
        }
    }

    public void showPlayer(Player player) {
        if (hidden.remove(player)) {
            server.print(name + " sees " + player.getName());
        }
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player);
    }
}
