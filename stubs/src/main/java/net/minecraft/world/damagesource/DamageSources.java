// Stand-in for Minecraft's DamageSources: only what this project calls; makes the common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import javax.annotation.Nullable;

public class DamageSources {
    /**
     * Each call builds a new DamageSource, while Minecraft's DamageSources hands back one cached
     * instance per plain kind, so identity comparisons differ.
     */
    public DamageSource generic() { return new DamageSource("generic"); }
    public DamageSource fall() { return new DamageSource("fall"); }
    public DamageSource lava() { return new DamageSource("lava"); }
    public DamageSource inFire() { return new DamageSource("inFire"); }
    public DamageSource drown() { return new DamageSource("drown"); }
    public DamageSource magic() { return new DamageSource("magic"); }
    public DamageSource fellOutOfWorld() { return new DamageSource("outOfWorld"); }
    public DamageSource genericKill() { return new DamageSource("genericKill"); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player); }
    public DamageSource arrow(Entity arrow, @Nullable Entity owner) { return new DamageSource("arrow", arrow, owner); }
    public DamageSource thrown(Entity thrown, @Nullable Entity owner) { return new DamageSource("thrown", thrown, owner); }
}
