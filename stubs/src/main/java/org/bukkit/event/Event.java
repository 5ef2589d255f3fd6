// Stand-in for org.bukkit.event.Event: only what ZalraLor calls.
package org.bukkit.event;

public abstract class Event {
}
