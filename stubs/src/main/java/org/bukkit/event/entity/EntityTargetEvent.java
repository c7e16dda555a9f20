/* Stand-in for the Bukkit API, written from this project's calls: a mob picks a target. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Holds no targeting mob, which Bukkit's event gives through getEntity.
 */
public class EntityTargetEvent extends Event {

    private Entity target;

    public EntityTargetEvent(Entity target) {
        this.target = target;
    }

    public Entity getTarget() {
        return target;
    }

    public void setTarget(Entity target) {
        this.target = target;
    }
}
