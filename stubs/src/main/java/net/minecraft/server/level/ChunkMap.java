// Stand-in for Minecraft's ChunkMap: only what this project calls, plus sending chunks to players. Each tick a
// player is sent the chunks within VIEW_DISTANCE of its chunk it does not have yet (one
// ClientboundLevelChunkWithLightPacket each, through its connection's pipeline); the players that track a chunk
// are those that were sent it and are still in range.
package net.minecraft.server.level;

import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.world.level.ChunkPos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChunkMap {
    /**
     * Fixed here; Minecraft's ChunkMap takes the view distance from the server's settings.
     */
    public static final int VIEW_DISTANCE = 2;
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) { this.level = level; }

    /** The players that track the chunk; onlyOnEdge = only those for whom it is at the edge of the view. */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnEdge) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            if (!p.getSentChunks().contains(pos)) continue;
            ChunkPos pc = p.chunkPosition();
            int d = Math.max(Math.abs(pc.x - pos.x), Math.abs(pc.z - pos.z));
            if (!onlyOnEdge || d == VIEW_DISTANCE) out.add(p);
        }
        return out;
    }

    /** Sends the player the chunks now in view that it lacks, and forgets those out of view. */
    public void updatePlayer(ServerPlayer player) {
        Set<ChunkPos> sent = player.getSentChunks();
        ChunkPos c = player.chunkPosition();
        for (Iterator<ChunkPos> it = sent.iterator(); it.hasNext(); ) {
            ChunkPos p = it.next();
            if (Math.max(Math.abs(p.x - c.x), Math.abs(p.z - c.z)) > VIEW_DISTANCE) it.remove();
        }
        List<ClientboundLevelChunkWithLightPacket> batch = new ArrayList<>();
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                ChunkPos p = new ChunkPos(c.x + dx, c.z + dz);
                if (sent.add(p)) batch.add(new ClientboundLevelChunkWithLightPacket(level.getChunk(p.x, p.z), level.getLightEngine(), null, null));
            }
        }
        if (!batch.isEmpty()) player.sendChunkBatch(batch);
    }
}
