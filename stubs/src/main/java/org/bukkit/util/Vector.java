// Stand-in for Bukkit's Vector: a position without a world.
package org.bukkit.util;

public record Vector(double x, double y, double z) {
    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
