// Stand-in for Minecraft's BlockGetter: only what this project calls; something blocks can be read from.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import javax.annotation.Nullable;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
    @Nullable BlockEntity getBlockEntity(BlockPos pos);
    int getMinBuildHeight();
    int getHeight();
    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }
    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
}
