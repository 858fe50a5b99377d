// Stand-in for Bukkit's BukkitRunnable: a task that the server's tick runs on a timer.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        plugin.getServer().runTaskTimer(plugin, this, delay, period);
    }
}
