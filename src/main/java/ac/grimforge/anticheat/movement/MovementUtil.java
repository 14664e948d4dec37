package ac.grimforge.anticheat.movement;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Shared checks of the fly detectors: which flight is legitimate, and what counts as support.
 */
public class MovementUtil {

    /**
     * Creative and spectator flight, elytra gliding, levitation and slow falling, and swimming
     * are legitimate ways to stay in the air.
     */
    public static boolean hasLegitFlight(ServerPlayer player) {
        // Any one of these exempts the player from the fly checks. isInWater is what lets swimming
        // in a raised water block pass.
        return player.isCreative() || player.isSpectator() || player.isFallFlying()
                || player.hasEffect(MobEffects.LEVITATION) || player.hasEffect(MobEffects.SLOW_FALLING)
                || player.isInWater();
    }

    /**
     * True when any block that is not air touches the box grown by half a block downwards and a
     * little sideways: solid ground as well as water, ladders, vines and other special blocks.
     */
    public static boolean isNearSolidOrSpecialBlock(Level level, AABB box) {
        // Math.floor is needed because a plain (int) cast truncates toward zero. At negative
        // coordinates, -0.7 would give 0 instead of -1 and skip a column of blocks.
        int minX = (int) Math.floor(box.minX - 0.3), maxX = (int) Math.floor(box.maxX + 0.3);
        // minY reaches half a block below the feet, and maxY includes the block at head height.
        // Example: feet at y 64.0 scans from y 63.
        int minY = (int) Math.floor(box.minY - 0.5), maxY = (int) Math.floor(box.maxY);
        int minZ = (int) Math.floor(box.minZ - 0.3), maxZ = (int) Math.floor(box.maxZ + 0.3);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Any non-air state counts, fluids and climbable blocks included. The scan
                    // stops at the first hit.
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) return true;
                }
            }
        }
        return false;
    }
}
