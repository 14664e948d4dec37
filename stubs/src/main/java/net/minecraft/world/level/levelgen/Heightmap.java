// Stand-in for Minecraft's Heightmap: only what this project calls; which blocks count for a column's height.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {}

    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES, OCEAN_FLOOR;

        /** Whether a state counts as the top of the column for this heightmap. */
        public boolean isOpaque(BlockState state) {
            return switch (this) {
                case WORLD_SURFACE -> !state.isAir();
                // Leaves are not excluded here, unlike Minecraft.
                case MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES -> state.isSolid() || state.liquid();
                case OCEAN_FLOOR -> state.isSolid();
            };
        }
    }
}
