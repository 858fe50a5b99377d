// Stand-in for Bukkit's Location: a point in a world.
package org.bukkit;

import org.bukkit.util.Vector;

public record Location(World getWorld, double x, double y, double z) {
    public Vector toVector() {
        return new Vector(x, y, z);
    }

    @Override
    public String toString() {
        return "Location{world=" + getWorld.getName() + ",x=" + x + ",y=" + y + ",z=" + z + "}";
    }
}
