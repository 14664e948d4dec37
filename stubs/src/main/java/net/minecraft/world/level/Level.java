// Stand-in for Minecraft's Level: only what this project calls; one dimension with chunk-section block storage
// (a flat ground, air above), block entities, entities, a scoreboard, a world border and sound routing to players.
// ServerLevel (the server stand-in) extends it. Block changes with UPDATE_NEIGHBORS fire Forge's
// BlockEvent.NeighborNotifyEvent.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("minecraft", "the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("minecraft", "the_end"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final int minBuildHeight, height;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Scoreboard scoreboard = new Scoreboard();
    private final DamageSources damageSources = new DamageSources();
    private BlockPos sharedSpawnPos = BlockPos.ZERO;
    private float sharedSpawnAngle;
    private long gameTime;
    private long dayTime;

    /** The nether is 0..256 high, other dimensions -64..320. */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        // Any path containing "nether" gets the nether range, and the End gets -64..320 here,
        // while Minecraft's End spans 0..256.
        boolean nether = dimension.location().getPath().contains("nether");
        this.minBuildHeight = nether ? 0 : -64;
        this.height = nether ? 256 : 384;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    /** The server running this level; null here, ServerLevel answers. */
    @Nullable public MinecraftServer getServer() { return null; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public DamageSources damageSources() { return damageSources; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }
    public float getSharedSpawnAngle() { return sharedSpawnAngle; }
    public void setDefaultSpawnPos(BlockPos pos, float angle) { sharedSpawnPos = pos.immutable(); sharedSpawnAngle = angle; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long t) { dayTime = t; }

    // --- blocks ---
    @Override public int getMinBuildHeight() { return minBuildHeight; }
    @Override public int getHeight() { return height; }
    public int getSectionsCount() { return height >> 4; }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    /**
     * Every chunk counts as loaded here, while Minecraft answers false for chunks that are not
     * loaded.
     */
    public boolean hasChunk(int chunkX, int chunkZ) { return true; }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos.getY()); }
    public boolean hasChunkAt(BlockPos pos) { return true; }

    @Override public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? generatedState(pos.getY()) : chunk.getBlockState(pos);
    }

    /** The overworld's grass height: -61 in a flat world, 63 in a normal one (server.properties' level-type). */
    public int groundTop = -61;

    /**
     * The ground a new chunk starts with, by height: overworld bedrock at -64, stone up to three below the grass,
     * two dirt, grass at groundTop; nether bedrock at 0 and netherrack 1..30; other dimensions are empty.
     */
    public BlockState generatedState(int y) {
        String path = dimension.location().getPath();
        if (path.equals("overworld")) {
            if (y == -64) return Blocks.BEDROCK.defaultBlockState();
            if (y < groundTop - 2) return Blocks.STONE.defaultBlockState();
            if (y < groundTop) return Blocks.DIRT.defaultBlockState();
            if (y == groundTop) return Blocks.GRASS_BLOCK.defaultBlockState();
        } else if (path.contains("nether")) {
            if (y == 0) return Blocks.BEDROCK.defaultBlockState();
            if (y >= 1 && y <= 30) return Blocks.NETHERRACK.defaultBlockState();
        }
        return Blocks.AIR.defaultBlockState();
    }
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /**
     * Stores the state (replacing the block entity when the block changes). With UPDATE_NEIGHBORS a
     * NeighborNotifyEvent is posted; with UPDATE_CLIENTS sendBlockUpdated is called. False if nothing changed.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state);
        if (old == null) return false;
        if (old.equals(state)) return false;
        if (old.getBlock() != state.getBlock()) {
            // A container that goes with its block drops what it holds, as Minecraft's does.
            if (chunk.getBlockEntity(pos) instanceof Container c) dropContents(c, pos);
            chunk.removeBlockEntity(pos);
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntity be = eb.newBlockEntity(pos, state);
                if (be != null) {
                    be.setLevel(this);
                    chunk.setBlockEntity(be);
                }
            }
        } else {
            BlockEntity be = chunk.getBlockEntity(pos);
            if (be != null) be.setBlockState(state);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            // Only the Forge event is posted, and neighbouring blocks get no update call, unlike
            // Minecraft.
            MinecraftForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, state, EnumSet.allOf(Direction.class), false));
        }
        return true;
    }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }
    /**
     * isMoving is ignored here, while Minecraft adds the moved-by-piston flag.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }
    /** Removes the block (a container drops its contents); with dropBlock its item drops too, as an item entity. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // This drops the block's own item, even on the client, while Minecraft drops loot-table
        // results and only on the server.
        if (dropBlock && !state.getBlock().asItem().equals(Items.AIR)) {
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(state.getBlock().asItem())));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }
    private void dropContents(Container c, BlockPos pos) {
        for (int i = 0; i < c.getContainerSize(); i++) {
            if (!c.getItem(i).isEmpty()) addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, c.removeItemNoUpdate(i)));
        }
    }
    /** Hook for a block change that clients should see; ServerLevel may pass it on. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    @Override @Nullable public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return null;
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }
    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        getChunkAt(be.getBlockPos()).setBlockEntity(be);
    }
    public void removeBlockEntity(BlockPos pos) { getChunkAt(pos).removeBlockEntity(pos); }

    /** The y just above the highest block that counts for the heightmap (the build floor if none). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, 0, z);
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            p.setY(y);
            if (type.isOpaque(getBlockState(p))) return y + 1;
        }
        return getMinBuildHeight();
    }
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** Walks the ray in small steps and returns the first block the context stops at, or a miss at the end. */
    public BlockHitResult clip(ClipContext ctx) {
        // The ray is sampled every 0.05 blocks, so a 10-block ray takes 200 samples, and each
        // stopping block counts as a full cube. Minecraft walks block by block against real
        // shapes, so hit points and faces can differ.
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 d = to.subtract(from);
        double len = d.length();
        BlockPos last = null;
        int steps = Math.max(1, (int) Math.ceil(len / 0.05));
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(d.scale((double) i / steps));
            BlockPos p = BlockPos.containing(at.x, at.y, at.z);
            if (p.equals(last)) continue;
            if (ctx.stopsAt(getBlockState(p))) {
                Direction face = last == null ? Direction.UP : faceBetween(last, p);
                return new BlockHitResult(at, face, p, last == null);
            }
            last = p;
        }
        Vec3 n = len < 1.0E-7 ? Vec3.ZERO : d.scale(1 / len);
        Direction face = Math.abs(n.y) >= Math.abs(n.x) && Math.abs(n.y) >= Math.abs(n.z) ? (n.y > 0 ? Direction.DOWN : Direction.UP)
                : Math.abs(n.x) >= Math.abs(n.z) ? (n.x > 0 ? Direction.WEST : Direction.EAST) : (n.z > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.miss(to, face, BlockPos.containing(to.x, to.y, to.z));
    }
    /** The face of block b that the ray came through when it moved from block a into b. */
    private static Direction faceBetween(BlockPos a, BlockPos b) {
        int dx = a.getX() - b.getX(), dy = a.getY() - b.getY(), dz = a.getZ() - b.getZ();
        if (dy != 0 && Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz)) return dy > 0 ? Direction.UP : Direction.DOWN;
        if (dx != 0 && Math.abs(dx) >= Math.abs(dz)) return dx > 0 ? Direction.EAST : Direction.WEST;
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // --- entities ---
    /** Adds the entity to this level (moving it here if it was elsewhere). False if it is removed or already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entity == null || entity.isRemoved()) return false;
        if (entities.get(entity.getUUID()) == entity) return false;
        if (entity.level() != this) entity.setLevel(this);
        // A different entity with the same UUID replaces the stored one here, while Minecraft's
        // server refuses the duplicate.
        entities.put(entity.getUUID(), entity);
        return true;
    }
    /** Called by Entity.remove: the entity leaves this level. */
    public void entityRemoved(Entity entity) {
        if (entities.get(entity.getUUID()) == entity) entities.remove(entity.getUUID());
    }
    /** Called when an entity's position changes (no spatial index in the stand-in). */
    public void entityMoved(Entity entity) {}

    @Nullable public Entity getEntity(UUID uuid) { return entities.get(uuid); }
    @Nullable public Entity getEntity(int id) {
        for (Entity e : entities.values()) if (e.getId() == id) return e;
        return null;
    }
    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, e -> true); }
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }
    @Nullable public Player getNearestPlayer(double x, double y, double z, double maxDist, boolean creativeToo) {
        Player best = null;
        // Minecraft always skips spectators and skips creative players when this flag is true,
        // while here true keeps both.
        double bestD = maxDist < 0 ? Double.MAX_VALUE : maxDist * maxDist;
        for (Player p : players()) {
            if (!creativeToo && (p.isCreative() || p.isSpectator())) continue;
            double d = p.distanceToSqr(x, y, z);
            if (d <= bestD) { best = p; bestD = d; }
        }
        return best;
    }
    @Nullable public Player getPlayerByUUID(UUID uuid) { return getEntity(uuid) instanceof Player p ? p : null; }

    /** One tick: game time advances and every entity in the level ticks, except players (the server ticks those). */
    public void tick() {
        gameTime++;
        // Day time always advances here, while Minecraft advances it only while the
        // doDaylightCycle rule is on.
        dayTime++;
        for (Entity e : new ArrayList<>(entities.values())) {
            if (tickedByLevel(e) && !e.isRemoved() && e.level() == this) e.tick();
        }
    }

    /** Whether tick() ticks this entity; players are ticked by the server. */
    protected boolean tickedByLevel(Entity entity) { return !(entity instanceof Player); }

    // --- sounds: each player in range (except the one given) gets it through playNotifySound ---
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = sound.getRange(volume);
        for (Player p : players()) {
            if (p == except) continue;
            if (p.distanceToSqr(x, y, z) <= range * range) p.playNotifySound(sound, source, volume, pitch);
        }
    }
    public void playSound(@Nullable Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch);
    }

    @Override public String toString() { return "Level[" + dimension.location() + "]"; }
}
