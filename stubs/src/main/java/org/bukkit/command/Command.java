// Stand-in for org.bukkit.command.Command: only what ZalraLor calls.
package org.bukkit.command;

public final class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
