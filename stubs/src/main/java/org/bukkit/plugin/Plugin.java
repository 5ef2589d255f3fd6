// Stand-in for org.bukkit.plugin.Plugin: only what ZalraLor calls.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
