// Stand-in for Bukkit's GameEvent: the two events that sculk sensors hear from this plug-in.
package org.bukkit;

public enum GameEvent { STEP, PRIME_FUSE }
