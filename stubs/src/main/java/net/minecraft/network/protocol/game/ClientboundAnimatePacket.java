// Stand-in for Minecraft's ClientboundAnimatePacket: only what this project calls; an entity animation (arm swing ...), as plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAnimatePacket implements Packet<ClientGamePacketListener> {
    public static final int SWING_MAIN_HAND = 0, HURT = 1, WAKE_UP = 2, SWING_OFF_HAND = 3;
    private final int id, action;

    public ClientboundAnimatePacket(Entity e, int action) { this.id = e.getId(); this.action = action; }

    public int getId() { return id; }
    public int getAction() { return action; }
}
