/* Stand-in for the Bukkit API, written from this project's calls: the server the plug-ins reach statically. */
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    /**
     * Replaces any earlier server, unlike Bukkit, which refuses to set a second one.
     */
    static void setServer(Server current) {
        server = current;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }
}
