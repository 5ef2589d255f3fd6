// Stand-in for org.bukkit.plugin.PluginManager: only what ZalraLor calls.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Holds the plugins and calls the @EventHandler methods whose parameter takes the event. */
public final class PluginManager {
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase());
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Object[]{listener, method});
            }
        }
    }

    public void callEvent(Event event) {
        for (Object[] handler : handlers) {
            Method method = (Method) handler[1];
            // Handlers run in registration order, ignoring EventHandler priority and
            // ignoreCancelled, which Bukkit honours.
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(handler[0], event);
                } catch (ReflectiveOperationException e) {
                    // A throwing handler stops the whole call here, whereas Bukkit logs the error
                    // and goes on.
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
    }
}
