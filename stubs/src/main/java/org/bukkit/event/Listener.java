/* Stand-in for the Bukkit API, written from this project's calls: a class whose @EventHandler methods take events. */
package org.bukkit.event;

public interface Listener {
}
