/* Stand-in for the Bukkit API, written from this project's calls: one entity hits another. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Extends Event directly, unlike Bukkit, where it extends EntityDamageEvent.
 */
public class EntityDamageByEntityEvent extends Event {

    private final Entity damager;
    private final Entity entity;
    private int damage;

    public EntityDamageByEntityEvent(Entity damager, Entity entity, int damage) {
        this.damager = damager;
        this.entity = entity;
        this.damage = damage;
    }

    public Entity getDamager() {
        return damager;
    }

    public Entity getEntity() {
        return entity;
    }

    public int getDamage() {
        return damage;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }
}
