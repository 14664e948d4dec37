// Stand-in for Minecraft's Monster: only what this project calls; a hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob {
    protected Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }

    /** A monster hurt by a living attacker turns on it (the target change may be refused by listeners). */
    @Override public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && isAlive() && source.getEntity() instanceof net.minecraft.world.entity.LivingEntity l && l != this) setTarget(l);
        return hurt;
    }
}
