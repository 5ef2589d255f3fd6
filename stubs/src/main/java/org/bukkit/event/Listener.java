// Stand-in for org.bukkit.event.Listener: only what ZalraLor calls.
package org.bukkit.event;

public interface Listener {
}
