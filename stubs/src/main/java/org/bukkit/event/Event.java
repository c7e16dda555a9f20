/* Stand-in for the Bukkit API, written from this project's calls: something that happens, which a listener may cancel. */
package org.bukkit.event;

/**
 * Every event here can be cancelled; in Bukkit, only events implementing Cancellable can.
 */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
