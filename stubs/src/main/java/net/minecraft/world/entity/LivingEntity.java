// Stand-in for Minecraft's LivingEntity: only what this project calls; health, attributes, effects, equipment,
// and the damage/death path that fires Forge's living events (attack, hurt, damage, death, drops, tick).
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps health, attributes, effects and equipment in plain maps, and runs damage through Forge's
 * attack, hurt and damage events before death, drops and removal. Unlike Minecraft, hurt applies
 * no armor reduction and no invulnerability frames, and a dead entity leaves the level at once
 * instead of after its death ticks.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new IdentityHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public boolean swinging;
    public InteractionHand swingingArm;
    @Nullable private LivingEntity lastHurtByMob;
    @Nullable protected Player lastHurtByPlayer;
    @Nullable private DamageSource lastDamageSource;
    /** While dying, drops are collected here for LivingDropsEvent instead of entering the level. */
    @Nullable protected List<ItemEntity> capturedDrops;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    // --- attributes ---
    /** The starting value of an attribute for this kind of entity. */
    protected double getDefaultAttributeValue(Attribute attribute) { return attribute.getDefaultValue(); }
    /**
     * Unlike Minecraft, which gives null for an attribute the entity was never given, this stub
     * creates any attribute on first use with this kind's default.
     */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, getDefaultAttributeValue(a),
                a == Attributes.MAX_HEALTH ? () -> { if (health > getMaxHealth()) health = getMaxHealth(); } : null));
    }
    public double getAttributeValue(Attribute attribute) { return getAttribute(attribute).getValue(); }
    public double getAttributeBaseValue(Attribute attribute) { return getAttribute(attribute).getBaseValue(); }

    // --- health ---
    public float getHealth() { return health; }
    /** Clamped to 0..max; raising a dead entity's health above 0 makes it alive again (e.g. a respawn). */
    public void setHealth(float h) {
        health = Math.max(0, Math.min(getMaxHealth(), h));
        if (health > 0 && dead) { dead = false; deathTime = 0; }
    }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * Unlike Forge, this stub fires no LivingHealEvent.
     */
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0; }
    /**
     * Always 0 in this stub, unlike Minecraft, which keeps an absorption amount.
     */
    public float getAbsorptionAmount() { return 0; }
    public int getArmorValue() { return (int) getAttributeValue(Attributes.ARMOR); }

    // --- damage ---
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || isInvulnerable() && !"outOfWorld".equals(source.getMsgId()); }

    /** Attack -> hurt -> damage events, then health goes down; at zero the entity dies. False if no damage was done. */
    @Override public boolean hurt(DamageSource source, float amount) {
        if (level() == null || level().isClientSide() || isInvulnerableTo(source) || isDeadOrDying()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurtEvent = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurtEvent)) return false;
        amount = hurtEvent.getAmount();
        if (amount <= 0) return false;
        LivingDamageEvent damageEvent = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damageEvent)) return false;
        amount = damageEvent.getAmount();
        if (amount <= 0) return false;

        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
        if (attacker instanceof Player p) lastHurtByPlayer = p;
        lastDamageSource = source;
        hurtTime = 10;
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Death: LivingDeathEvent (cancel keeps it alive), then drops through LivingDropsEvent. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        Entity killer = source.getEntity();
        if (killer instanceof LivingEntity l && lastHurtByMob == null) setLastHurtByMob(l);
        capturedDrops = new ArrayList<>();
        try {
            dropAllDeathLoot(source);
        } finally {
            List<ItemEntity> drops = capturedDrops;
            capturedDrops = null;
            // Looting is always passed as 0 here, where Forge works out the killer's looting
            // level.
            if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, lastHurtByPlayer != null))) {
                for (ItemEntity e : drops) level().addFreshEntity(e);
            }
        }
        onDied();
    }
    /** After death: a plain living entity leaves the level; players stay until they respawn. */
    protected void onDied() { remove(RemovalReason.KILLED); }
    protected void dropAllDeathLoot(DamageSource source) {
        dropCustomDeathLoot(source, 0, lastHurtByPlayer != null);
        dropEquipment();
    }
    protected void dropCustomDeathLoot(DamageSource source, int looting, boolean recentlyHit) {}
    protected void dropEquipment() {}

    @Override @Nullable public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (capturedDrops == null) return super.spawnAtLocation(stack, yOffset);
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level(), getX(), getY() + yOffset, getZ(), stack);
        capturedDrops.add(e);
        return e;
    }

    @Override public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(@Nullable LivingEntity e) { lastHurtByMob = e; }
    @Nullable public DamageSource getLastDamageSource() { return lastDamageSource; }
    @Nullable public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }

    // --- effects ---
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    /**
     * The source is ignored and no Forge effect event is fired. A new instance replaces the old
     * one whole, where Minecraft merges the two.
     */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        if (effect == null) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        activeEffects.put(effect.getEffect(), effect);
        updateInvisibilityStatus();
        return true;
    }
    public boolean hasEffect(MobEffect effect) { return activeEffects.containsKey(effect); }
    @Nullable public MobEffectInstance getEffect(MobEffect effect) { return activeEffects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return Collections.unmodifiableCollection(activeEffects.values()); }
    public Map<MobEffect, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
    public boolean removeEffect(MobEffect effect) {
        boolean had = activeEffects.remove(effect) != null;
        if (had) updateInvisibilityStatus();
        return had;
    }
    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        updateInvisibilityStatus();
        return any;
    }
    protected void updateInvisibilityStatus() { setInvisible(hasEffect(MobEffects.INVISIBILITY)); }
    protected void tickEffects() {
        boolean changed = activeEffects.values().removeIf(e -> !e.tick());
        if (changed) updateInvisibilityStatus();
    }

    // --- equipment ---
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.EMPTY : stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public Iterable<ItemStack> getArmorSlots() {
        List<ItemStack> out = new ArrayList<>();
        for (EquipmentSlot s : EquipmentSlot.values()) if (s.isArmor()) out.add(getItemBySlot(s));
        return out;
    }
    public Iterable<ItemStack> getHandSlots() { return List.of(getMainHandItem(), getOffhandItem()); }

    // --- pose / animation ---
    public boolean isFallFlying() { return getSharedFlag(7); }
    public void swing(InteractionHand hand) { swing(hand, false); }
    /**
     * The updateSelf flag is ignored. Minecraft also starts a swing timer and tells watching
     * players.
     */
    public void swing(InteractionHand hand, boolean updateSelf) { swinging = true; swingingArm = hand; }
    public boolean isSleeping() { return getPose() == Pose.SLEEPING; }

    /** One tick: LivingTickEvent (cancel skips the tick), then effects run down. */
    @Override public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.tick();
        if (hurtTime > 0) hurtTime--;
        swinging = false;
        if (isDeadOrDying()) deathTime++;
        tickEffects();
    }
}
