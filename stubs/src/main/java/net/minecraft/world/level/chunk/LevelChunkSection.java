// Stand-in for Minecraft's LevelChunkSection: only what this project calls; one 16-block-high slice of a chunk.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states = new PalettedContainer<>(Blocks.AIR.defaultBlockState());

    public PalettedContainer<BlockState> getStates() { return states; }
    public BlockState getBlockState(int x, int y, int z) { return states.get(x, y, z); }
    public BlockState setBlockState(int x, int y, int z, BlockState state) { return states.getAndSet(x, y, z, state); }
    public boolean hasOnlyAir() { return !states.maybeHas(s -> !s.isAir()); }
}
