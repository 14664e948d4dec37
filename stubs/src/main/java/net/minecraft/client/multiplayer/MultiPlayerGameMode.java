// Stand-in for Minecraft's MultiPlayerGameMode: the local player's game mode, read from the server's player.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private final ServerPlayer player;

    public MultiPlayerGameMode(ServerPlayer player) { this.player = player; }

    /**
     * Reads the server's mode live, while Minecraft keeps a packet-updated copy.
     */
    public GameType getPlayerMode() { return player.gameMode.getGameModeForPlayer(); }
}
