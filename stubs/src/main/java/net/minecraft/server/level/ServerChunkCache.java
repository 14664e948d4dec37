// Stand-in for Minecraft's ServerChunkCache: only what this project calls; holds the level's chunk map and hands out chunks.
package net.minecraft.server.level;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    public ServerLevel getLevel() { return level; }

    /** The chunk (every chunk exists in the stand-in level, so load makes no difference). */
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int chunkX, int chunkZ, boolean load) { return level.getChunk(chunkX, chunkZ); }

    /**
     * Never null here, unlike Minecraft's, which gives null for an unloaded chunk.
     */
    public net.minecraft.world.level.chunk.LevelChunk getChunkNow(int chunkX, int chunkZ) { return level.getChunk(chunkX, chunkZ); }
}
