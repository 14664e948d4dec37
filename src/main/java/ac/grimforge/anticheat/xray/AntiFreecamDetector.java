/*
 * Watches Forge events for breaking blocks, right-clicking blocks and the server tick. It catches
 * players who act on blocks out of reach or behind a colliding block, and players who stand still
 * underground while turning their view a lot. The break and right-click handlers cancel the event
 * when a check fails, using the shared ray cast in hasLineOfSight. The tick handler samples every
 * online player once per 20 ticks and keeps each player's position and rotation in STATIC_WATCH.
 * All three paths report through flagPlayer, which counts violations per UUID, logs, alerts
 * admins, posts to the webhook and may take an automatic action.
 */
package ac.grimforge.anticheat.xray;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class AntiFreecamDetector {

    /**
     * Violation count per player UUID, raised by one on each flag. This number appears in every
     * log line, chat alert and webhook message, and it is compared with the action threshold.
     */
    private static final Map<UUID, Integer> VIOLATIONS = new ConcurrentHashMap<>();
    /**
     * Per-player snapshot for the underground scan. It is created the first time a player is
     * sampled there and updated in place on later samples.
     */
    private static final Map<UUID, PlayerStaticState> STATIC_WATCH = new ConcurrentHashMap<>();
    /**
     * Counts server END ticks while the underground scan is enabled; only every twentieth
     * increment runs a scan.
     */
    private static int tickCounter = 0;

    /**
     * Anchor position, last sampled rotation and two counters for one player. The anchor moves
     * only when the player leaves it, while the rotation is refreshed on every sample.
     */
    private static class PlayerStaticState {
        double lastX, lastY, lastZ;
        float lastYaw, lastPitch;
        int staticTicks = 0;
        int rotationChangesWhileStatic = 0;

        /**
         * Starts with the player's current position and view, so the first sample sees no movement
         * and no turn.
         */
        PlayerStaticState(ServerPlayer p) {
            this.lastX = p.getX();
            this.lastY = p.getY();
            this.lastZ = p.getZ();
            this.lastYaw = p.getYRot();
            this.lastPitch = p.getXRot();
        }
    }

    /**
     * Loads the freecam config before registering, since every handler reads
     * AntiFreecamConfig.get(). An instance is registered because the handlers are instance
     * methods.
     */
    public static void register() {
        AntiFreecamConfig.load();
        MinecraftForge.EVENT_BUS.register(new AntiFreecamDetector());
        AntiCheatMod.LOGGER.info("[GrimForge] Anti-Freecam Detection Engine geladen!");
    }

    /**
     * Core Raycast Line-of-Sight Check.
     */
    public static boolean hasLineOfSight(ServerPlayer player, BlockPos targetPos) {
        Level level = player.level();
        Vec3 eyePos = player.getEyePosition(1.0F);
        // Aims at the block's center, so a block only counts as visible if the straight line from
        // the eyes to its middle is clear.
        Vec3 targetVec = Vec3.atCenterOf(targetPos);

        // Raycast von Augen zum Ziel-Block
        ClipContext context = new ClipContext(
                eyePos,
                targetVec,
                ClipContext.Block.COLLIDER, // Prüft gegen alle festen Kollisionsboxen
                ClipContext.Fluid.NONE,
                player);

        // The ray stops at the first colliding block and fluids never stop it, so water or lava in
        // between does not block sight.
        BlockHitResult result = level.clip(context);

        // Wenn der Strahl nichts trifft, ist der Weg zum Ziel frei
        if (result.getType() == HitResult.Type.MISS)
            return true;

        // Wenn der getroffene Block exakt unsere Ziel-Position ist, besteht Sichtkontakt
        return result.getBlockPos().equals(targetPos);
    }

    /**
     * Runs at HIGHEST priority so the cancel happens before listeners at lower priorities see the
     * break.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player))
            return;
        if (!AntiFreecamConfig.get().freecamDetectionEnabled)
            return;
        if (player.isCreative() || player.isSpectator())
            return;

        BlockPos targetPos = event.getPos();
        Vec3 eyePos = player.getEyePosition();
        // Measures from the eye to the block center and compares squared values to skip a root.
        // With maxReachDistance 6 the limit is 36, so a block 7.26 away (about 52.7 squared) is
        // cancelled.
        double distSq = eyePos.distanceToSqr(Vec3.atCenterOf(targetPos));
        double maxReach = AntiFreecamConfig.get().maxReachDistance;

        // Reichweite prüfen
        if (distSq > (maxReach * maxReach)) {
            event.setCanceled(true); // Block-Abbau blockieren!
            // The distance is shown to one decimal: 7.26 becomes 72.6, rounds to 73, and prints as
            // 7.3.
            flagPlayer(player, "Abbau außerhalb maximaler Reichweite (" + ((double) Math.round(Math.sqrt(distSq) * 10)
                    / 10) + "m)");
            return;
        }

        // Wenn Line-of-Sight Check aktiv ist, führe einen Raycast aus
        if (AntiFreecamConfig.get().checkRaycastLineOfSight) {
            if (!hasLineOfSight(player, targetPos)) {
                event.setCanceled(true); // Block-Abbau durch die Wand blockieren!
                flagPlayer(player, "Interaktion/Abbau durch massive Wand hindurch (Freecam/Wall-Reach)");
            }
        }
    }

    /**
     * Right-clicks get only the line-of-sight test; no reach limit is checked here.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (!AntiFreecamConfig.get().freecamDetectionEnabled)
            return;
        if (player.isCreative() || player.isSpectator())
            return;

        BlockPos pos = event.getPos();
        if (AntiFreecamConfig.get().checkRaycastLineOfSight) {
            if (!hasLineOfSight(player, pos)) {
                event.setCanceled(true);
                flagPlayer(player, "Rechtsklick-Interaktion durch Wand (Freecam)");
            }
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        if (!AntiFreecamConfig.get().freecamDetectionEnabled || !AntiFreecamConfig.get().scanUndergroundRotations)
            return;

        tickCounter++;
        if (tickCounter % 20 != 0)
            return; // Check alle Sekunde

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null)
            return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Players above Y 50 are skipped, and their stored state stays untouched until they
            // return below.
            if (player.isSpectator() || player.isCreative() || player.getY() > 50)
                continue;

            UUID uuid = player.getUUID();
            // A new state takes the current pose, so the first sample counts as standing still
            // with no turn.
            PlayerStaticState state = STATIC_WATCH.computeIfAbsent(uuid, k -> new PlayerStaticState(player));

            // Distance is from the anchor, not from the last sample. Slow drifting therefore adds
            // up until it passes about 0.22 blocks (0.05 squared) and resets the counters.
            double moveDistSq = player.distanceToSqr(state.lastX, state.lastY, state.lastZ);
            // Yaw and pitch are refreshed on every check, so this is the turn made during the last
            // second. The yaw turn is taken the short way round (-180..180), so a turn across the
            // -180/180 line counts as the few degrees it is.
            float rotDiff = Math.abs(((player.getYRot() - state.lastYaw) % 360 + 540) % 360 - 180) + Math.abs(player.getXRot() - state.lastPitch);

            if (moveDistSq < 0.05) { // Steht fast komplett still
                // Each still sample adds 20 ticks. The first sample after creation makes 20, and
                // the 16th in a row makes 320, the first value above 300.
                state.staticTicks += 20;
                if (rotDiff > 15.0f) { // Dreht die Maus heftig um sich herum
                    state.rotationChangesWhileStatic++;
                }

                // Nach 15 Sekunden Beobachtung:
                if (state.staticTicks > 300 && state.rotationChangesWhileStatic > 12) {
                    // Prüfen ob Spieler sich quasi mit dem Kopf im massiven Gebirge aufhält
                    BlockPos headPos = player.blockPosition().above();
                    // Reads the block one above the feet block, which is at head height for a
                    // standing player; only a solid block there leads to a flag.
                    BlockState headBlock = player.level().getBlockState(headPos);

                    if (headBlock.isSolid()) {
                        flagPlayer(player, "Verdächtiges Freecam-Scanning unter Tage (Körper statisch, 360°-Sicht in Stein)");
                        // Only the turn counter resets, so staticTicks stays above 300 and 13 more
                        // turning samples flag again while the player keeps still.
                        state.rotationChangesWhileStatic = 0; // Reset
                    }
                }
            } else {
                // Spieler bewegt sich normal -> Reset Tarnung
                state.lastX = player.getX();
                state.lastY = player.getY();
                state.lastZ = player.getZ();
                state.staticTicks = 0;
                state.rotationChangesWhileStatic = 0;
            }

            // Rotation is refreshed whether or not the player moved, so rotDiff always compares
            // against the previous sample.
            state.lastYaw = player.getYRot();
            state.lastPitch = player.getXRot();
        }
    }

    /**
     * Raises the player's count, then reports it. Admin alerts use Minecraft's section-sign colour
     * codes and go to each online player with the configured permission level.
     */
    private static void flagPlayer(ServerPlayer player, String reason) {
        UUID uuid = player.getUUID();
        int count = VIOLATIONS.getOrDefault(uuid, 0) + 1;
        VIOLATIONS.put(uuid, count);

        String name = player.getGameProfile().getName();
        String loc = "X: " + (int) player.getX() + " Y: " + (int) player.getY() + " Z: " + (int) player.getZ();

        AntiFreecamConfig cfg = AntiFreecamConfig.get();

        AntiCheatMod.LOGGER.warn("[Anti-Freecam] Flag für {}: {} bei {} (Verstoß #{})", name, reason, loc, count);

        // Admins im Chat warnen
        for (ServerPlayer admin : player.getServer().getPlayerList().getPlayers()) {
            if (admin.hasPermissions(cfg.adminNotifyPermission)) {
                admin.sendSystemMessage(Component.literal(
                        "§c§l[Anti-Freecam] §e" + name + " §7flagged: §c" + reason + " §8[" + loc + " | #" + count + "]"));
            }
        }

        // Grim Discord-Webhooks nutzen
        DiscordWebhook.send(
                GrimConfig.get().getWebhookUrl(),
                name,
                "Anti-Freecam Flag: " + reason + " bei " + loc + " (Verstoß #" + count + ")");

        // Automatische Aktion
        if (!cfg.alertOnly && count >= cfg.violationThresholdForAction) {
            // With alertOnly off and the count at or above the threshold, the player is teleported
            // to their own current coordinates and told camera activity was detected. This repeats
            // on every later flag, since the count keeps rising.
            player.teleportTo(player.getX(), player.getY(), player.getZ()); // Teleport auf die aktuelle Position
            player.sendSystemMessage(Component
                    .literal("§c[GrimForge] Verdächtige Kamera-Aktivität erkannt."));
        }
    }
}
