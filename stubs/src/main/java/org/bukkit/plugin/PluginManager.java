/* Stand-in for the Bukkit API, written from this project's calls: hands each event to the listeners' @EventHandler methods. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private static class Handler {
        final Listener listener;
        final Method method;
        final Plugin plugin;

        Handler(Listener listener, Method method, Plugin plugin) {
            this.listener = listener;
            this.method = method;
            this.plugin = plugin;
        }
    }

    private final List<Handler> handlers = new ArrayList<Handler>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Handler(listener, method, plugin));
            }
        }
    }

    /** In the order the handlers were registered; a handler that throws is logged and the rest still run. */
    public void callEvent(Event event) {
        // Handlers run in registration order and the priority on @EventHandler is never read,
        // unlike Bukkit, which runs them from LOWEST to MONITOR.
        for (Handler handler : handlers) {
            if (handler.method.getParameterTypes()[0].isInstance(event)
                    && !(event.isCancelled() && handler.method.getAnnotation(EventHandler.class).ignoreCancelled())) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event "
                            + event.getClass().getSimpleName(), e.getCause() == null ? e : e.getCause());
                }
            }
        }
    }
}
