/* Stand-in for the Bukkit API, written from this project's calls: a mob, which may target someone. */
package org.bukkit.entity;

import org.bukkit.Server;

public class Creature extends Entity {

    private final Server server;
    private final int id;
    private Entity target;

    public Creature(Server server, int id) {
        this.server = server;
        this.id = id;
    }

    @Override
    public String getName() {
        return "mob " + id;
    }

    public Entity getTarget() {
        return target;
    }

    /** The server prints each change of target. */
    public void setTarget(Entity target) {
        if (target != this.target) {
            server.print(getName() + " targets " + (target == null ? "nobody" : target.getName()));
        }
        this.target = target;
    }
}
