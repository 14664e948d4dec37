// Stand-in for Minecraft's ServerPlayerGameMode: only what this project calls; a player's current and previous game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public GameType getPreviousGameModeForPlayer() { return previousGameModeForPlayer; }

    /** Switches the mode; false if it already was that mode. */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        previousGameModeForPlayer = gameModeForPlayer;
        // Only the fields change here; Minecraft also updates the player's abilities and tells all
        // players of the new mode.
        gameModeForPlayer = type;
        return true;
    }

    public boolean isCreative() { return gameModeForPlayer == GameType.CREATIVE; }
    public boolean isSurvival() { return gameModeForPlayer == GameType.SURVIVAL || gameModeForPlayer == GameType.ADVENTURE; }
}
