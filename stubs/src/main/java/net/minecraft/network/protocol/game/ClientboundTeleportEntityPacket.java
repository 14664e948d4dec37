// Stand-in for Minecraft's ClientboundTeleportEntityPacket: only what this project calls; an entity's new position, as plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundTeleportEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final double x, y, z;
    /**
     * Angles are kept as float degrees here; Minecraft's packet packs them into bytes of 256 steps
     * per turn.
     */
    private final float yRot, xRot;
    private final boolean onGround;

    public ClientboundTeleportEntityPacket(Entity e) {
        this.id = e.getId(); this.x = e.getX(); this.y = e.getY(); this.z = e.getZ();
        this.yRot = e.getYRot(); this.xRot = e.getXRot(); this.onGround = e.onGround();
    }

    public int getId() { return id; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getyRot() { return yRot; }
    public float getxRot() { return xRot; }
    public boolean isOnGround() { return onGround; }
}
