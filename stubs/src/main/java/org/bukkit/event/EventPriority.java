// Stand-in for org.bukkit.event.EventPriority: only what ZalraLor calls.
package org.bukkit.event;

public enum EventPriority {
    NORMAL,
    MONITOR
}
