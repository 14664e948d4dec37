// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: only what this project calls; a whole chunk sent to a
// client: its coordinates and a copy of its block states taken when the packet is built (no light data).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.lighting.LevelLightEngine;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final int x, z, minSection;
    private final List<PalettedContainer<BlockState>> sections = new ArrayList<>();

    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine light, @Nullable BitSet skyLight, @Nullable BitSet blockLight) {
        this.x = chunk.getPos().x;
        this.z = chunk.getPos().z;
        this.minSection = chunk.getMinBuildHeight() >> 4;
        for (LevelChunkSection section : chunk.getSections()) sections.add(section.getStates().copy());
    }

    public int getX() { return x; }
    public int getZ() { return z; }

    /** Stand-in: the block state this packet carries at a position in its chunk (what the client was sent). */
    public BlockState getBlockState(BlockPos pos) {
        return sections.get((pos.getY() >> 4) - minSection).get(pos.getX(), pos.getY(), pos.getZ());
    }
}
