// Stand-in for Minecraft's Entity: only what this project calls; a thing in a level with a position, motion,
// rotation, name, flags and persistent data. No physics: it is where it was put.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Nameable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Entity implements Nameable {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /**
     * The shared flags byte, slot 0 (0x01 fire, 0x02 sneak, 0x08 sprint, 0x20 invisible, 0x40 glowing, 0x80 elytra);
     * defined through defineId as Minecraft does, so a later defineId for Entity gets a slot after it.
     */
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public float fallDistance;
    public boolean hurtMarked;
    public int tickCount;
    private int remainingFireTicks;
    private Pose pose = Pose.STANDING;
    private Component customName;
    private boolean customNameVisible;
    private RemovalReason removalReason;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;
    protected final SynchedEntityData entityData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.entityData = new SynchedEntityData(this);
        this.entityData.define(DATA_SHARED_FLAGS_ID, (byte) 0);
    }

    // --- identity ---
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public SynchedEntityData getEntityData() { return entityData; }

    // --- level ---
    public Level level() { return level; }
    /** Moves the entity to another level object (the caller re-adds it there). */
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public DamageSources damageSources() { return level.damageSources(); }

    // --- position ---
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public BlockPos getOnPos() { return BlockPos.containing(x, y - 0.2, z); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public void setPos(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        if (level != null) level.entityMoved(this);
    }
    public void setPos(Vec3 v) { setPos(v.x, v.y, v.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.xo = x; this.yo = y; this.zo = z;
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 v) { moveTo(v.x, v.y, v.z); }
    public void moveTo(BlockPos p, float yRot, float xRot) { moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    /** Moves by the given offset (no collision in the stand-in). */
    public void move(MoverType type, Vec3 by) { setPos(x + by.x, y + by.y, z + by.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    /**
     * Size always comes from the entity type, so pose never changes it; Minecraft takes it from
     * the current dimensions, which shrink when a player crouches or swims.
     */
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    /**
     * The partial tick is ignored; Minecraft interpolates between the previous and current
     * position.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    // --- rotation and motion ---
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    /**
     * A non-finite angle becomes 0 here, while Minecraft logs it and keeps the old angle.
     */
    public void setYRot(float r) { yRot = Float.isFinite(r) ? r : 0; }
    /**
     * Clamped to -90..90 on every set; Minecraft's setXRot stores the value as given.
     */
    public void setXRot(float r) { xRot = Float.isFinite(r) ? Math.max(-90, Math.min(90, r)) : 0; }
    public float getYHeadRot() { return yRot; }
    /**
     * Both setters ignore the angle and getYHeadRot returns yRot, whereas Minecraft's LivingEntity
     * keeps separate head and body angles.
     */
    public void setYHeadRot(float r) {}
    public void setYBodyRot(float r) {}
    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }
    /**
     * Also ignores the partial tick, unlike Minecraft, which interpolates the rotation.
     */
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }
    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double p = Math.toRadians(xRot), yw = Math.toRadians(-yRot);
        double cosY = Math.cos(yw), sinY = Math.sin(yw), cosP = Math.cos(p), sinP = Math.sin(p);
        return new Vec3(sinY * cosP, -sinP, cosY * cosP);
    }
    public Direction getDirection() {
        int i = Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4);
        return switch (i) { case 0 -> Direction.SOUTH; case 1 -> Direction.WEST; case 2 -> Direction.NORTH; default -> Direction.EAST; };
    }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public void addDeltaMovement(Vec3 v) { deltaMovement = deltaMovement.add(v); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean b) { onGround = b; }
    public void resetFallDistance() { fallDistance = 0; }

    // --- surroundings ---
    public boolean isInWater() { return level != null && level.getBlockState(blockPosition()).is(Blocks.WATER); }
    public boolean isInLava() { return level != null && level.getBlockState(blockPosition()).is(Blocks.LAVA); }
    public boolean isOnFire() { return remainingFireTicks > 0 || getSharedFlag(0); }
    public void setRemainingFireTicks(int t) { remainingFireTicks = t; setSharedFlag(0, t > 0); }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setSecondsOnFire(int s) { setRemainingFireTicks(Math.max(remainingFireTicks, s * 20)); }
    public void clearFire() { setRemainingFireTicks(0); }

    // --- flags ---
    protected boolean getSharedFlag(int bit) { return (entityData.get(DATA_SHARED_FLAGS_ID) & (1 << bit)) != 0; }
    protected void setSharedFlag(int bit, boolean on) {
        byte b = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (on ? b | (1 << bit) : b & ~(1 << bit)));
    }
    public boolean isShiftKeyDown() { return getSharedFlag(1); }
    public void setShiftKeyDown(boolean b) { setSharedFlag(1, b); }
    public boolean isCrouching() { return pose == Pose.CROUCHING; }
    public boolean isSprinting() { return getSharedFlag(3); }
    public void setSprinting(boolean b) { setSharedFlag(3, b); }
    public boolean isInvisible() { return getSharedFlag(5); }
    public void setInvisible(boolean b) { setSharedFlag(5, b); }
    public boolean isCurrentlyGlowing() { return getSharedFlag(6); }
    public void setGlowingTag(boolean b) { setSharedFlag(6, b); }
    public Pose getPose() { return pose; }
    public void setPose(Pose p) { pose = p; }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean isAttackable() { return true; }

    // --- names ---
    @Override public Component getName() {
        Component c = getCustomName();
        return c != null ? c : getTypeName();
    }
    protected Component getTypeName() { return type.getDescription(); }
    @Override public Component getDisplayName() {
        Component name = getName();
        PlayerTeam team = getTeam();
        return team != null ? team.getFormattedName(name) : name;
    }
    @Override @Nullable public Component getCustomName() { return customName; }
    @Override public boolean hasCustomName() { return customName != null; }
    public void setCustomName(@Nullable Component c) { customName = c; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean b) { customNameVisible = b; }
    public String getScoreboardName() { return uuid.toString(); }
    @Nullable public PlayerTeam getTeam() {
        Scoreboard sb = getScoreboard();
        return sb == null ? null : sb.getPlayersTeam(getScoreboardName());
    }
    public Scoreboard getScoreboard() { return level == null ? null : level.getScoreboard(); }

    /** Messages to a plain entity go nowhere; players override this. */
    public void sendSystemMessage(Component message) {}
    public boolean hasPermissions(int level) { return false; }

    // --- data ---
    /** Forge's per-entity persistent tag. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // --- riding ---
    @Nullable public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    @Nullable public Entity getControllingPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    /**
     * Only riding itself or its current vehicle is refused; Minecraft also refuses loops through
     * the vehicle chain and vehicles that cannot accept the passenger.
     */
    public boolean startRiding(Entity v) {
        if (v == this || v == vehicle) return false;
        stopRiding();
        vehicle = v;
        v.passengers.add(this);
        return true;
    }
    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }
    /** A right-click on this entity; a plain entity does nothing. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }
    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }

    // --- life ---
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        // Dismounts for every reason; Minecraft stops riding only when the reason's shouldDestroy
        // is true.
        stopRiding();
        ejectPassengers();
        if (level != null) level.entityRemoved(this);
    }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public void unsetRemoved() { removalReason = null; }
    /** A plain entity takes no damage; living entities override. */
    public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * Always false here; Minecraft returns a stored flag set by setInvulnerable or the
     * Invulnerable tag.
     */
    public boolean isInvulnerable() { return false; }

    /** Drops the stack as an item entity at this entity's feet (added to the level). */
    @Nullable public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }
    @Nullable public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level == null) return null;
        ItemEntity e = new ItemEntity(level, x, y + yOffset, z, stack);
        level.addFreshEntity(e);
        return e;
    }

    /** One game tick. */
    public void tick() { baseTick(); }
    public void baseTick() {
        xo = x; yo = y; zo = z;
        tickCount++;
        // Fire only counts down by one and never hurts; Minecraft's baseTick also deals fire
        // damage once a second and handles lava, water and portals.
        if (remainingFireTicks > 0) setRemainingFireTicks(remainingFireTicks - 1);
    }

    public ResourceLocation typeId() { return EntityType.getKey(type); }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
        public boolean shouldDestroy() { return destroy; }
    }
}
