// Stand-in for Minecraft's LevelChunk: only what this project calls; a 16x16 column of sections plus its
// block entities. The level reads and writes blocks through these sections.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import javax.annotation.Nullable;
import java.util.HashMap;
import java.util.Map;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[level.getHeight() >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
        // the level's flat ground
        for (int y = getMinBuildHeight(); y < getMaxBuildHeight(); y++) {
            // Minecraft's constructor leaves every section empty, but this one fills each layer
            // across the whole 16x16 column with the level's generated state for that height.
            BlockState s = level.generatedState(y);
            if (s.isAir()) continue;
            LevelChunkSection section = sections[getSectionIndex(y)];
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) section.setBlockState(x, y, z, s);
        }
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    public LevelChunkSection[] getSections() { return sections; }
    public LevelChunkSection getSection(int index) { return sections[index]; }
    public int getSectionIndex(int y) { return (y >> 4) - (getMinBuildHeight() >> 4); }
    public int getMinBuildHeight() { return level.getMinBuildHeight(); }
    public int getMaxBuildHeight() { return level.getMaxBuildHeight(); }
    public int getHeight() { return level.getHeight(); }

    public BlockState getBlockState(BlockPos p) {
        int i = getSectionIndex(p.getY());
        if (i < 0 || i >= sections.length) return Blocks.AIR.defaultBlockState();
        return sections[i].getBlockState(p.getX(), p.getY(), p.getZ());
    }
    /** Stores the state; returns the old one, or null if the position is outside the build height. */
    @Nullable public BlockState setBlockState(BlockPos p, BlockState state) {
        int i = getSectionIndex(p.getY());
        if (i < 0 || i >= sections.length) return null;
        // Only stores the state, with no heightmap, block-entity or neighbour updates as in
        // Minecraft. Setting the same state again returns that state here, where Minecraft returns
        // null.
        return sections[i].setBlockState(p.getX(), p.getY(), p.getZ(), state);
    }

    @Nullable public BlockEntity getBlockEntity(BlockPos p) { return blockEntities.get(p); }
    public void setBlockEntity(BlockEntity be) { blockEntities.put(be.getBlockPos(), be); }
    @Nullable public BlockEntity removeBlockEntity(BlockPos p) {
        BlockEntity be = blockEntities.remove(p);
        if (be != null) be.setRemoved();
        return be;
    }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
}
