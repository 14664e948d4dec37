// Stand-in for Minecraft's GameType: only what this project calls; the game modes.
package net.minecraft.world.level;

import net.minecraft.network.chat.Component;

public enum GameType {
    SURVIVAL(0, "survival"), CREATIVE(1, "creative"), ADVENTURE(2, "adventure"), SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) { this.id = id; this.name = name; }

    public int getId() { return id; }
    public String getName() { return name; }
    /**
     * Minecraft's gives a translatable gameMode name component; this stub builds an English
     * literal from the name.
     */
    public Component getLongDisplayName() { return Component.literal(Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Mode"); }
    public Component getShortDisplayName() { return Component.literal(Character.toUpperCase(name.charAt(0)) + name.substring(1)); }
    public boolean isCreative() { return this == CREATIVE; }
    public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }
    public boolean isBlockPlacingRestricted() { return this == ADVENTURE || this == SPECTATOR; }

    public static GameType byId(int id) {
        for (GameType t : values()) if (t.id == id) return t;
        return SURVIVAL;
    }
    public static GameType byName(String name) { return byName(name, SURVIVAL); }
    public static GameType byName(String name, GameType fallback) {
        for (GameType t : values()) if (t.name.equals(name)) return t;
        return fallback;
    }
}
