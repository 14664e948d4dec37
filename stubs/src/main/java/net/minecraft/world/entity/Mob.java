// Stand-in for Minecraft's Mob: only what this project calls; a living entity with a target, drop chances and
// persistence. Changing the target fires Forge's LivingChangeTargetEvent.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

import javax.annotation.Nullable;
import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

public abstract class Mob extends LivingEntity {
    private static final Random DROP_RANDOM = new Random();
    @Nullable private LivingEntity target;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private boolean persistenceRequired;
    private boolean aggressive;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    @Nullable public LivingEntity getTarget() { return target; }
    /** Sets the target unless a LivingChangeTargetEvent listener cancels; a listener may also swap it. */
    public void setTarget(@Nullable LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        target = event.getNewTarget();
    }

    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public float getDropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085F); }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setAggressive(boolean b) { aggressive = b; }
    public boolean isAggressive() { return aggressive; }
    public void setNoAi(boolean b) { noAi = b; }
    public boolean isNoAi() { return noAi; }

    /** A melee hit on the target with this mob's attack damage. */
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        return target.hurt(damageSources().mobAttack(this), damage);
    }

    /**
     * Fires MobSpawnEvent.FinalizeSpawn for a mob about to enter the level at its position.
     * Returns false when a listener refused the spawn (setSpawnCancelled).
     */
    public boolean finalizeSpawn(Level level, MobSpawnType reason) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(this, level, getX(), getY(), getZ());
        MinecraftForge.EVENT_BUS.post(event);
        return !event.isSpawnCancelled();
    }

    /** Equipment drops on death by each slot's drop chance (chance above 1 always drops). */
    @Override protected void dropCustomDeathLoot(DamageSource source, int looting, boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = getDropChance(slot);
            if (!stack.isEmpty() && chance > 0 && (chance > 1.0F || DROP_RANDOM.nextFloat() < chance)) {
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override public void tick() {
        super.tick();
        if (target != null && (!target.isAlive() || target.level() != level())) setTarget(null);
    }
}
