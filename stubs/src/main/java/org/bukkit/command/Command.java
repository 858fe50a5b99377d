// Stand-in for Bukkit's Command: the name of a command that plugin.yml declares.
package org.bukkit.command;

public record Command(String getName) {}
