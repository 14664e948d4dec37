// Stand-in for Bukkit's Material: only the item types this project and the console use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, DIAMOND, COMPASS, HEART_OF_THE_SEA, AMETHYST_SHARD, BARRIER, CREEPER_HEAD, DIAMOND_SWORD,
    DRAGON_HEAD, GRAY_STAINED_GLASS_PANE, NETHERITE_HELMET, NETHER_STAR, PIGLIN_HEAD, PLAYER_HEAD, SKELETON_SKULL,
    TOTEM_OF_UNDYING, WITHER_SKELETON_SKULL, WRITABLE_BOOK, ZOMBIE_HEAD;

    /** Accepts "diamond", "DIAMOND" or "minecraft:diamond"; null when unknown. */
    public static Material matchMaterial(String name) {
        // Unlike Bukkit, spaces are not turned into underscores.
        String n = name.toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public int getMaxStackSize() {
        return switch (this) {
            case COMPASS, DIAMOND_SWORD, NETHERITE_HELMET, TOTEM_OF_UNDYING, WRITABLE_BOOK -> 1;
            default -> 64;
        };
    }
}
