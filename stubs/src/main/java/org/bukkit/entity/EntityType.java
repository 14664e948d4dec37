// Stand-in for Bukkit's EntityType: the entity kinds this project and the console spawn.
package org.bukkit.entity;

import java.util.Locale;

public enum EntityType {
    ARMOR_STAND, PLAYER, DROPPED_ITEM, ZOMBIE, SKELETON, PIG, COW, ARROW;

    /** Accepts "zombie" or "minecraft:zombie"; null when unknown. */
    public static EntityType fromName(String name) {
        String n = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "");
        for (EntityType t : values()) if (t.name().equals(n)) return t;
        return null;
    }
}
