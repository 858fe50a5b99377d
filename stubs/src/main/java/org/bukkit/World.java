// Stand-in for Bukkit's World: its game time, and the game events it receives, kept and printed.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class World {
    private final String name;
    private final List<String> gameEvents = new ArrayList<>();
    private long gameTime;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getGameTime() {
        return gameTime;
    }

    void tick() {
        gameTime++;
    }

    /**
     * Records the event as a line and prints it, where Bukkit delivers it to listeners such as
     * sculk sensors.
     */
    public void sendGameEvent(Player source, GameEvent event, Vector position) {
        String line = event + " from " + source.getName() + " at " + position;
        gameEvents.add(line);
        System.out.println("[" + name + "] game event " + line);
    }

    public List<String> getGameEvents() {
        return gameEvents;
    }
}
