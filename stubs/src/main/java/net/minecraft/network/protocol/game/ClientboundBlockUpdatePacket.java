// Stand-in for Minecraft's ClientboundBlockUpdatePacket: only what this project calls; one block state change, as plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

public class ClientboundBlockUpdatePacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockState blockState;

    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState state) { this.pos = pos.immutable(); this.blockState = state; }

    public BlockPos getPos() { return pos; }
    public BlockState getBlockState() { return blockState; }
}
