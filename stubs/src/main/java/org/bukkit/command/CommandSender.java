// Stand-in for Bukkit's CommandSender: runs commands, holds permissions, and prints and keeps what it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommandSender {
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> receivedMessages = new ArrayList<>();

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    /**
     * Kept in a list and printed, unlike Bukkit, which delivers it to the console or player.
     */
    public void sendMessage(String message) {
        receivedMessages.add(message);
        System.out.println("[to " + name + "] " + message);
    }

    public List<String> getReceivedMessages() {
        return receivedMessages;
    }
}
