// Stand-in for Minecraft's ClientPacketListener: the local client's connection to the (integrated) server.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer serverSidePlayer;

    public ClientPacketListener(ServerPlayer serverSidePlayer) { this.serverSidePlayer = serverSidePlayer; }

    /** The server's player object of this connection (same process). */
    public ServerPlayer getServerSidePlayer() { return serverSidePlayer; }
}
