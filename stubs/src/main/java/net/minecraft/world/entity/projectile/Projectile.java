// Stand-in for Minecraft's Projectile: only what this project calls; a thrown or shot entity with an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import javax.annotation.Nullable;

public abstract class Projectile extends Entity {
    @Nullable private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    @Nullable public Entity getOwner() { return owner; }
    public void setOwner(@Nullable Entity owner) { this.owner = owner; }
}
