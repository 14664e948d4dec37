// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: only what this project calls; a whole chunk sent to a client, as plain data (its coordinates; the blocks stay in the level).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final int x, z;

    public ClientboundLevelChunkWithLightPacket(int x, int z) { this.x = x; this.z = z; }
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk) { this(chunk.getPos().x, chunk.getPos().z); }

    public int getX() { return x; }
    public int getZ() { return z; }
}
