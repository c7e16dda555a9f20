/* Stand-in for the Bukkit API, written from this project's calls: anything in the world, a player or a mob. */
package org.bukkit.entity;

public abstract class Entity {

    public abstract String getName();
}
