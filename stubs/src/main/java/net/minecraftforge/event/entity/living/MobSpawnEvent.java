// Stand-in for Forge's MobSpawnEvent: a mob is about to spawn (FinalizeSpawn can cancel the spawn).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

public class MobSpawnEvent extends LivingEvent {
    private final Mob mob;
    private final Level level;
    private final double x, y, z;

    public MobSpawnEvent(Mob mob, Level level, double x, double y, double z) {
        super(mob);
        this.mob = mob;
        this.level = level;
        this.x = x; this.y = y; this.z = z;
    }

    @Override
    public Mob getEntity() { return mob; }
    /**
     * Forge returns a ServerLevelAccessor here, not a Level.
     */
    public Level getLevel() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    /**
     * Fired before a mob's spawn is finalized. Canceling skips the finalize step only;
     * setSpawnCancelled(true) stops the mob from being added to the level at all.
     */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, Level level, double x, double y, double z) {
            super(mob, level, x, y, z);
        }

        public void setSpawnCancelled(boolean cancel) { this.spawnCancelled = cancel; }
        public boolean isSpawnCancelled() { return spawnCancelled; }
    }
}
