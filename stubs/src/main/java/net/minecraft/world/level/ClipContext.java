// Stand-in for Minecraft's ClipContext: only what this project calls; a ray from one point to another.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import javax.annotation.Nullable;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    @Nullable private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Block getBlockMode() { return block; }
    public Fluid getFluidMode() { return fluid; }
    @Nullable public Entity getEntity() { return entity; }

    /** Whether the ray stops at this block state. */
    public boolean stopsAt(BlockState state) {
        if (state.isAir()) return false;
        // SOURCE_ONLY stops at any liquid here, like ANY; Minecraft's counts only source fluids
        // for it.
        if (state.liquid()) return fluid != Fluid.NONE;
        return switch (block) {
            case COLLIDER -> state.isSolid();
            case OUTLINE, VISUAL -> true;
        };
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL }
    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
