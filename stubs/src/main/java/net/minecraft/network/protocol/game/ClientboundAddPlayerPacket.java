// Stand-in for Minecraft's ClientboundAddPlayerPacket: only what this project calls; a player entity appearing, as plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;

import java.util.UUID;

public class ClientboundAddPlayerPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final UUID playerId;
    private final double x, y, z;

    public ClientboundAddPlayerPacket(Player p) {
        this.entityId = p.getId(); this.playerId = p.getUUID(); this.x = p.getX(); this.y = p.getY(); this.z = p.getZ();
    }

    public int getEntityId() { return entityId; }
    public UUID getPlayerId() { return playerId; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
