// Stand-in for Minecraft's ClientboundRotateHeadPacket: only what this project calls; an entity head rotation, as plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundRotateHeadPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final byte yHeadRot;
    public ClientboundRotateHeadPacket(Entity e, byte yHeadRot) { this.entityId = e.getId(); this.yHeadRot = yHeadRot; }
    public int getEntityId() { return entityId; }
    public byte getYHeadRot() { return yHeadRot; }
}
