// Stand-in for Bukkit's Particle: the particles this project spawns; worlds record them, nothing is drawn.
package org.bukkit;

public enum Particle {
    VILLAGER_HAPPY
}
