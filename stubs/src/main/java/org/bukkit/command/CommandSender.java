// Stand-in for org.bukkit.command.CommandSender: only what ZalraLor calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
