package ac.grimforge.anticheat.xray;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Two coordinated modes, selected by engineMode. Mode 1 rewrites chunk sections on the way out and
 * re-sends real ores when nearby blocks change. Mode 2 plants fake ores in the world and flags
 * players who break them; leaving mode 2 or stopping the server puts the replaced blocks back.
 * All maps are static and shared across levels, so a fake ore's key carries its dimension.
 */
public class AntiXrayManager {

    // Positionen platzierter Fake-Erze (mit Dimension) mit dem ursprünglichen Blockzustand
    private static final Map<GlobalPos, BlockState> FAKE_ORES = new ConcurrentHashMap<>();

    // Verstöße der Spieler
    private static final Map<UUID, Integer> PLAYER_VIOLATIONS = new ConcurrentHashMap<>();

    // Netty-Handler-Registry für Aufräumen beim Logout
    private static final Map<UUID, String> PACKET_HANDLERS = new ConcurrentHashMap<>();

    /**
     * Only touched from the server tick handler. It is never reset, so the 100-tick spacing runs
     * continuously across enable/disable changes.
     */
    private static int tickCounter = 0;

    /**
     * Registriert das Anti-Xray System.
     */
    public static void register() {
        AntiXrayConfig.load();
        MinecraftForge.EVENT_BUS.register(new AntiXrayManager());
        AntiCheatMod.LOGGER.info("[GrimForge] Anti-Xray Engine registriert (Modus: {}, Versteckte Erze: {})",
                AntiXrayConfig.get().engineMode,
                AntiXrayConfig.get().hiddenBlocks.size());
    }

    // ==================== EVENT-BASIERTES NETWORK INTERCEPTING ====================

    /**
     * Installiert einen Netty-Packet-Handler für jeden einloggenden Spieler.
     * Dieser Handler fängt ausgehende ChunkData-Pakete ab und verschleiert die Erze,
     * bevor das Paket weitergeschrieben wird.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The interceptor is only installed for mode 1 at login. Switching the mode later does not
        // add or remove handlers for players already online.
        if (!AntiXrayConfig.get().enabled || AntiXrayConfig.get().engineMode != 1) return;

        try {
            Connection connection = player.connection.connection;
            Channel channel = connection.channel();
            // The UUID in the name makes each handler unique per player. The same name is later
            // used to find and remove it on logout.
            String handlerName = "grimforge_antixray_" + player.getUUID();

            // Verhindert doppelte Handler, falls bereits einer installiert ist
            PACKET_HANDLERS.put(player.getUUID(), handlerName);

            // Netty rejects a second handler with an existing name, so any stale one from a
            // previous session on this channel is removed first.
            if (channel.pipeline().get(handlerName) != null) {
                channel.pipeline().remove(handlerName);
            }

            channel.pipeline().addBefore("packet_handler", handlerName, new ChannelDuplexHandler() {
                @Override
                public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
                    // Only full chunk packets are handled. Single block updates pass through
                    // unchanged, which is how revealAdjacentOres gets real states to the client.
                    // The chunk is edited and the packet built on the server thread, which owns
                    // the level, while this network thread waits for the result.
                    if (msg instanceof ClientboundLevelChunkWithLightPacket chunkPacket) {
                        msg = player.getServer().submit(() -> obfuscateChunkPacket(player, chunkPacket)).join();
                    }
                    super.write(ctx, msg, promise);
                }
            });

            AntiCheatMod.LOGGER.debug("[GrimForge] Anti-Xray Packet-Interceptor für {} installiert",
                    player.getGameProfile().getName());

            if (AntiXrayConfig.get().debugLogging) {
                player.sendSystemMessage(Component.literal("§a[GrimForge] Anti-XRay aktiviert (Event-basiert)"));
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Installieren des Anti-Xray Interceptors für {}: {}",
                    player.getGameProfile().getName(), e.getMessage());
        }
    }

    /**
     * Entfernt den Netty-Handler beim Spieler-Logout.
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Removing the map entry first means a second logout event finds nothing and does nothing.
        String handlerName = PACKET_HANDLERS.remove(player.getUUID());
        if (handlerName != null) {
            try {
                Connection connection = player.connection.connection;
                Channel channel = connection.channel();
                // The channel may already be closed or gone at logout; the null check and the
                // lookup keep removal from throwing in the normal case.
                if (channel != null && channel.pipeline().get(handlerName) != null) {
                    channel.pipeline().remove(handlerName);
                }
            } catch (Exception e) {
                AntiCheatMod.LOGGER.warn("[GrimForge] Fehler beim Entfernen des Interceptors: {}", e.getMessage());
            }
        }
    }

    /**
     * Obfusciert die Sektionen des zum Paket gehörenden Chunks, baut daraus ein neues Paket
     * und setzt danach die echten Blöcke zurück. Nur das neue Paket trägt die Ersatzblöcke.
     */
    private static ClientboundLevelChunkWithLightPacket obfuscateChunkPacket(ServerPlayer player,
            ClientboundLevelChunkWithLightPacket original) {
        List<Runnable> realStates = new ArrayList<>();
        try {
            ServerLevel level = player.serverLevel();
            int chunkX = original.getX();
            int chunkZ = original.getZ();

            // Edits go through the chunk fetched from the player's current level by the packet's
            // coordinates. The outgoing packet is built from the edited chunk, and the real states
            // are put back afterwards, so the level keeps its ores.
            LevelChunk chunk = level.getChunk(chunkX, chunkZ);
            LevelChunkSection[] sections = chunk.getSections();
            boolean modified = false;

            for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
                LevelChunkSection section = sections[sectionIndex];
                // Empty or all-air sections cannot contain hidden blocks, so they are skipped
                // without scanning 4096 states.
                if (section == null || section.hasOnlyAir()) continue;

                realStates.addAll(obfuscateSection(level, chunk, sectionIndex));
                modified = true;
            }

            if (modified && AntiXrayConfig.get().debugLogging) {
                AntiCheatMod.LOGGER.info("[GrimForge] Chunk [{}, {}] obfusciert für {} (Erze versteckt)",
                        chunkX, chunkZ, player.getGameProfile().getName());
            }
            return new ClientboundLevelChunkWithLightPacket(chunk, level.getLightEngine(), null, null);
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Obfuscieren von Chunk-Packet: {}", e.getMessage());
        } finally {
            realStates.forEach(Runnable::run);
        }

        return original;
    }

    /**
     * Obfusciert eine einzelne Chunk-Sektion; gibt zurück, was die echten Blöcke wieder einsetzt.
     */
    private static List<Runnable> obfuscateSection(Level level, LevelChunk chunk, int sectionIndex) {
        List<Runnable> realStates = new ArrayList<>();
        LevelChunkSection section = chunk.getSections()[sectionIndex];
        if (section == null || section.hasOnlyAir()) return realStates;

        PalettedContainer<BlockState> states = section.getStates();
        // Nether detection is a substring match on the dimension path. Any dimension whose path
        // contains "nether" gets nether replacements.
        boolean isNether = level.dimension().location().getPath().contains("nether");
        // Each section spans 16 blocks upward from the build floor. For example, with a floor of
        // -64, index 3 starts at -64 + 48 = -16.
        int sectionMinY = chunk.getMinBuildHeight() + sectionIndex * 16;
        AntiXrayConfig cfg = AntiXrayConfig.get();

        // Sektionen oberhalb der konfigurierten Maximalhöhe überspringen
        if (sectionMinY > cfg.maxBlockHeight) return realStates;

        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    BlockState state = states.get(x, y, z);

                    if (!cfg.isHiddenBlock(state.getBlock())) continue;

                    // Chunk X shifted left by 4 is chunk X times 16. For example, chunk -2 with
                    // local x 5 gives -32 + 5 = -27.
                    int worldX = (chunk.getPos().x << 4) + x;
                    int worldY = sectionMinY + y;
                    int worldZ = (chunk.getPos().z << 4) + z;
                    BlockPos worldPos = new BlockPos(worldX, worldY, worldZ);

                    // Check if fully enclosed (performance: only check occlusion if needed)
                    if (!isFullyEnclosed(level, worldPos)) continue;

                    // Replace with the replacement block chosen for this height
                    BlockState replacement = cfg.getReplacement(worldY, isNether);
                    states.set(x, y, z, replacement);
                    int localX = x, localY = y, localZ = z;
                    realStates.add(() -> states.set(localX, localY, localZ, state));
                }
            }
        }
        return realStates;
    }

    /**
     * Prüft ob ein Block optisch einen anderen Block verdeckt.
     */
    public static boolean isOccluding(BlockGetter level, BlockPos pos, BlockState state) {
        if (state.isAir()) return false;
        if (state.canOcclude()) return true;
        // Lava counts as a cover only when lavaObscures is set. Other non-occluding, non-solid
        // states such as water or glass leave the block visible.
        if (AntiXrayConfig.get().lavaObscures && state.is(Blocks.LAVA)) return true;
        return state.isSolid();
    }

    /**
     * Prüft ob ein Block vollständig von allen 6 Richtungen verdeckt ist.
     */
    public static boolean isFullyEnclosed(Level level, BlockPos pos) {
        // All six faces must be covered. The loop stops at the first open face, so exposed ores
        // keep their real state.
        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = pos.relative(dir);
            BlockState neighborState = level.getBlockState(neighborPos);
            if (!isOccluding(level, neighborPos, neighborState)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Erzeugt die Legacy-Kompatible PalettedContainer-Modifikation.
     * Wird beibehalten für Kompatibilität, delegiert an obfuscateSection.
     */
    @Deprecated
    public static PalettedContainer<BlockState> createObfuscatedSection(Level level, LevelChunk chunk, int sectionIndex) {
        List<Runnable> realStates = obfuscateSection(level, chunk, sectionIndex);
        // A copy carries the replacements; the chunk gets its real blocks back.
        PalettedContainer<BlockState> obfuscated = chunk.getSections()[sectionIndex].getStates().copy();
        realStates.forEach(Runnable::run);
        return obfuscated;
    }

    // ==================== DYNAMIK MECHANIK ====================

    /**
     * Enthüllt versteckte Erze in einem Bereich um die Position.
     * Wird beim Abbau und bei Nachbar-Updates von Blöcken ausgelöst.
     */
    public static void revealAdjacentOres(ServerLevel level, BlockPos centerPos) {
        // The scan visits (2r+1)^3 - 1 positions. For example, radius 2 checks 124 neighbours,
        // each possibly sending a packet to every tracking player.
        int radius = AntiXrayConfig.get().updateRadius;
        AntiXrayConfig cfg = AntiXrayConfig.get();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // The centre is skipped because it is the block that just changed.
                    if (dx == 0 && dy == 0 && dz == 0) continue;

                    BlockPos targetPos = centerPos.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(targetPos);

                    if (cfg.isHiddenBlock(state.getBlock())) {
                        // Send actual block update to players tracking the chunk
                        ClientboundBlockUpdatePacket packet = new ClientboundBlockUpdatePacket(targetPos, state);
                        // Only players already tracking the chunk receive the update. Players
                        // outside view get the real state later with the chunk.
                        level.getChunkSource().chunkMap.getPlayers(
                                level.getChunkAt(targetPos).getPos(),
                                false
                        ).forEach(p -> p.connection.send(packet));
                    }
                }
            }
        }
    }

    /**
     * Wird ausgelöst wenn ein Block abgebaut wird. Fängt Fake-Erze ab
     * und meldet den Spieler.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        BlockPos pos = event.getPos();
        GlobalPos fakeKey = GlobalPos.of(level.dimension(), pos);

        // 1. Enthüllt angrenzende Erze (maintenance)
        if (AntiXrayConfig.get().enabled && AntiXrayConfig.get().engineMode == 1) {
            // Reveal runs for every break in mode 1, whether or not the block is a fake.
            revealAdjacentOres(level, pos);
        }

        // 2. Prüft auf Fake-Ore-Trap
        if (FAKE_ORES.containsKey(fakeKey)) {
            // Cancelling stops the normal drop, so a fake ore yields nothing. The block is then
            // set to air directly.
            event.setCanceled(true);
            BlockState original = FAKE_ORES.remove(fakeKey);

            // Ersetzt durch Luft
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

            // Vergehen des Spielers zählen
            UUID uuid = player.getUUID();
            // The count is per UUID and held only in memory. It survives logout but not a restart.
            int violations = PLAYER_VIOLATIONS.getOrDefault(uuid, 0) + 1;
            PLAYER_VIOLATIONS.put(uuid, violations);

            String playerName = player.getGameProfile().getName();
            String locStr = "X: " + pos.getX() + " Y: " + pos.getY() + " Z: " + pos.getZ();

            AntiCheatMod.LOGGER.warn("[GrimForge] *** X-RAY FAKE ORE TRIGGERED ***");
            AntiCheatMod.LOGGER.warn("[GrimForge]   Spieler: {} | Pos: {} | Vergehen: {}", playerName, locStr, violations);

            // Admin Warnung
            for (ServerPlayer admin : level.getServer().getPlayerList().getPlayers()) {
                // Permission level 2 is the threshold used here for who receives the in-game
                // alert.
                if (admin.hasPermissions(2)) {
                    admin.sendSystemMessage(Component.literal("§c§l[GrimForge] §e" + playerName + " §chat ein verstecktes Fake-Erz bei §b[" + locStr + "] §cabgebaut! (X-Ray Verdacht #" + violations + ")"));
                }
            }

            // Discord webhook
            DiscordWebhook.send(GrimConfig.get().getWebhookUrl(), playerName, "X-Ray Fake Ore Trap ausgelöst bei " + locStr + " (Vergehen #" + violations + ")");
        }
    }

    /**
     * Catch ALL block modifications: pistons, explosions, fluid flow, etc.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        if (!AntiXrayConfig.get().enabled || AntiXrayConfig.get().engineMode != 1) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // Reveal adjacent ores when ANY block updates nearby
        revealAdjacentOres(level, event.getPos());
    }

    // ==================== PERIODIC FAKE ORE GENERATION ====================

    /**
     * Alle 100 Ticks (5 Sekunden) werden verstreut Fake-Erze generiert.
     * Nur in aktiven Bergbau-Zonen (Y < 55) und nur in komplett umschlossenen Solid-Blöcken.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!AntiXrayConfig.get().enabled || AntiXrayConfig.get().engineMode != 2) {
            restoreFakeOres(event.getServer());
            return;
        }

        tickCounter++;
        // At 20 ticks per second, 100 ticks is about 5 seconds between generation passes.
        if (tickCounter % 100 != 0) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The Y < 55 gate uses the player's feet position. Creative and spectator players
            // never trigger generation.
            if (player.getY() < 55 && !player.isCreative() && !player.isSpectator()) {
                generateFakeOresAround(player.serverLevel(), player.blockPosition(), 24);
            }
        }
    }

    /**
     * Generiert Fake-Erze in einem Radius um die gegebene Position.
     */
    public static int generateFakeOresAround(ServerLevel level, BlockPos center, int radius) {
        if (!AntiXrayConfig.get().enabled || level == null) return 0;

        int spawned = 0;
        Random rand = new Random();

        int minX = center.getX() - radius;
        int maxX = center.getX() + radius;
        // The vertical window is ±15 around the centre, kept 5 above the floor and capped at 60.
        // For example, a centre at Y 40 gives 25..55, which at a step of 3 is 11 layers.
        int minY = Math.max(level.getMinBuildHeight() + 5, center.getY() - 15);
        int maxY = Math.min(60, center.getY() + 15);
        int minZ = center.getZ() - radius;
        int maxZ = center.getZ() + radius;

        // A step of 3 on each axis with radius 24 gives 17 columns per horizontal axis. That is 17
        // × 17 × layers candidate positions before the random filter.
        for (int x = minX; x <= maxX; x += 3) {
            for (int z = minZ; z <= maxZ; z += 3) {
                for (int y = minY; y <= maxY; y += 3) {
                    // nextInt(10) returns 0..9. Only 0, 1 and 2 pass, so about 3 in 10 candidates
                    // continue.
                    if (rand.nextInt(10) > 2) continue; // ~30% fill chance

                    BlockPos pos = new BlockPos(x, y, z);

                    // Must not already be faked
                    if (FAKE_ORES.containsKey(GlobalPos.of(level.dimension(), pos))) continue;

                    BlockState state = level.getBlockState(pos);
                    // Only common filler blocks are replaced, so real ores and player-placed
                    // blocks other than these are never turned into fakes.
                    if (!(state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE) || state.is(Blocks.NETHERRACK) || state.is(Blocks.TUFF) || state.is(Blocks.ANDESITE))) {
                        continue;
                    }

                    if (!isFullyEnclosed(level, pos)) continue;

                    // Choose fake ore
                    BlockState fakeOre;
                    // Below Y 0 the deepslate ore variants are used, matching the surrounding
                    // stone type. The nether branch is only reached at Y 0 or higher.
                    if (y < 0) {
                        fakeOre = rand.nextBoolean() ? Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState() : Blocks.DEEPSLATE_EMERALD_ORE.defaultBlockState();
                    } else if (level.dimension().location().getPath().contains("nether")) {
                        fakeOre = Blocks.ANCIENT_DEBRIS.defaultBlockState();
                    } else {
                        fakeOre = rand.nextBoolean() ? Blocks.DIAMOND_ORE.defaultBlockState() : Blocks.EMERALD_ORE.defaultBlockState();
                    }

                    // Place and register the fake
                    level.setBlock(pos, fakeOre, Block.UPDATE_CLIENTS);
                    // The replaced block's state is kept alongside the position. Repeat placement
                    // at the same position is prevented by the containsKey check above.
                    FAKE_ORES.put(GlobalPos.of(level.dimension(), pos.immutable()), state);

                    spawned++;
                }
            }
        }

        return spawned;
    }

    /**
     * Puts back the blocks the planted fake ores replaced, so no fake stays in the world once
     * mode 2 ends or the server stops.
     */
    private static void restoreFakeOres(MinecraftServer server) {
        FAKE_ORES.forEach((fake, original) -> {
            ServerLevel level = server.getLevel(fake.dimension());
            if (level != null) level.setBlock(fake.pos(), original, Block.UPDATE_CLIENTS);
            FAKE_ORES.remove(fake);
        });
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        restoreFakeOres(event.getServer());
    }
}
