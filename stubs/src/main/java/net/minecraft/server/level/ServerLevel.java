// Stand-in for Minecraft's ServerLevel: only what this project calls; a server world (the blocks and entities
// live in Level) that knows its server, its players, which players see a chunk and which chunks' entities are loaded.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final net.minecraft.world.level.lighting.LevelLightEngine lightEngine = new net.minecraft.world.level.lighting.LevelLightEngine();
    private final List<ServerPlayer> players = new ArrayList<>();
    private BlockPos spawnPos;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override public MinecraftServer getServer() { return server; }

    /** All levels share the server's scoreboard. */
    @Override public net.minecraft.world.scores.Scoreboard getScoreboard() { return server.getScoreboard(); }

    /** Where new players appear: on the ground at x=0 z=0 (at y=64 when there is no ground there). */
    public BlockPos getSharedSpawnPos() {
        if (spawnPos == null) {
            int y = getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0);
            spawnPos = new BlockPos(0, y > getMinBuildHeight() ? y : 64, 0);
        }
        return spawnPos;
    }

    /**
     * The angle is ignored here; Minecraft's ServerLevel keeps it as the spawn angle.
     */
    public void setDefaultSpawnPos(BlockPos pos, float angle) { spawnPos = pos.immutable(); }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public net.minecraft.world.level.lighting.LevelLightEngine getLightEngine() { return lightEngine; }

    /** The players in this level. */
    public List<ServerPlayer> players() { return List.copyOf(players); }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players) if (filter.test(p)) out.add(p);
        return out;
    }

    /** Host hook: a player enters this level (join, or a move from another level). */
    public void addNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        addFreshEntity(player);
    }

    /** Host hook: a player leaves this level. */
    public void removePlayerImmediately(ServerPlayer player) {
        players.remove(player);
        entityRemoved(player);
    }

    /**
     * As the host: an entity is found by UUID only while its chunk's entities are loaded; players are always found.
     */
    @Override public Entity getEntity(java.util.UUID uuid) {
        Entity e = super.getEntity(uuid);
        return e == null || e instanceof ServerPlayer || areEntitiesLoaded(e.chunkPosition().toLong()) ? e : null;
    }

    /**
     * Whether the chunk's entities are loaded: within ChunkMap.VIEW_DISTANCE of a player in this level or, in the
     * overworld, among the spawn chunks (11 around the spawn), which stay loaded.
     */
    public boolean areEntitiesLoaded(long chunkPos) {
        net.minecraft.world.level.ChunkPos c = new net.minecraft.world.level.ChunkPos((int) chunkPos, (int) (chunkPos >> 32));
        if (dimension().equals(OVERWORLD) && c.getChessboardDistance(new net.minecraft.world.level.ChunkPos(getSharedSpawnPos())) <= 11) return true;
        for (ServerPlayer p : players) if (c.getChessboardDistance(p.chunkPosition()) <= ChunkMap.VIEW_DISTANCE) return true;
        return false;
    }

    /** Particles are not drawn; the result is the number of players they would be sent to. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int n = 0;
        for (ServerPlayer p : players) if (p.distanceToSqr(x, y, z) <= 32 * 32) n++;
        return n;
    }

    /** Ticks the level's entities (players are ticked by the server, between PlayerTickEvent START and END). */
    @Override public void tick() { super.tick(); }

    /** Players are not ticked by their level. */
    @Override protected boolean tickedByLevel(Entity entity) { return !(entity instanceof ServerPlayer); }
}
