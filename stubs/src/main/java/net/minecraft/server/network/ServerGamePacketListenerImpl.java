// Stand-in for Minecraft's ServerGamePacketListenerImpl: only what this project calls; a player's server-side
// end of the connection: send packets, teleport, kick (disconnect = the player leaves, with PlayerLoggedOutEvent).
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection connection;
    public ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        connection.setReceiver(player::onPacketReceived);
    }

    public void send(Packet<?> packet) { connection.send(packet); }

    /** Kicks the player: the reason is printed as `[Name kicked] reason`, then the player leaves. */
    public void disconnect(Component reason) {
        if (!connection.isConnected()) return;
        server.print("[" + player.getGameProfile().getName() + " kicked] " + MinecraftServer.oneLine(reason.getString()));
        connection.disconnect();
        server.getPlayerList().remove(player);
    }

    /** The player quits on its own (the console's `quit`). */
    public void onDisconnect() {
        if (!connection.isConnected()) return;
        connection.disconnect();
        server.getPlayerList().remove(player);
    }

    public boolean isAcceptingMessages() { return connection.isConnected(); }

    /**
     * Moves the player at once; Minecraft also sends the client a position packet and waits for
     * its confirmation.
     */
    public void teleport(double x, double y, double z, float yRot, float xRot) { player.moveTo(x, y, z, yRot, xRot); }

    public ServerPlayer getPlayer() { return player; }
}
