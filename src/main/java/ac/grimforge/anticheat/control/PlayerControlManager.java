/*
 * Lets one player drive another. startControl saves the controller's position, rotation, game mode
 * and level, records the pair in two maps that mirror each other, switches the controller to
 * creative and moves it onto the target. At the end of each server tick, onServerTick copies the
 * controller's rotation, position, motion, sneak, sprint and selected hotbar slot onto the target,
 * then sends teleport packets to the target and to the players watching its chunk. Left clicks on
 * empty air become main-hand swings of the target. stopControl unlinks the pair and restores the
 * saved state; it runs when a session is replaced, when either player logs out, and from the tick
 * handler when the target is gone but the controller is still online.
 */
package ac.grimforge.anticheat.control;

import ac.grimforge.anticheat.AntiCheatMod;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PlayerControlManager {

    /**
     * Maps a controller UUID to its target UUID; TARGET_TO_CONTROLLER holds the inverse, and
     * startControl and stopControl always update the two maps together.
     */
    private static final Map<UUID, UUID> CONTROLLER_TO_TARGET = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> TARGET_TO_CONTROLLER = new ConcurrentHashMap<>();
    /**
     * Keyed by controller UUID. startControl fills it before changing the controller's mode or
     * position, so stopControl can return the controller to the place and mode it had before.
     */
    private static final Map<UUID, SavedState> SAVED_STATES = new ConcurrentHashMap<>();

    /**
     * A snapshot taken when the object is built. It keeps the ServerLevel itself, so restoring can
     * move the controller back across dimensions.
     */
    private static class SavedState {
        final double x, y, z;
        final float yRot, xRot;
        final GameType gameType;
        final ServerLevel level;

        SavedState(ServerPlayer p) {
            this.x = p.getX();
            this.y = p.getY();
            this.z = p.getZ();
            this.yRot = p.getYRot();
            this.xRot = p.getXRot();
            // Read before startControl forces creative, so this holds the mode the controller
            // really had.
            this.gameType = p.gameMode.getGameModeForPlayer();
            this.level = p.serverLevel();
        }
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new PlayerControlManager());
        AntiCheatMod.LOGGER.info("[GrimForge] PlayerControlManager (Puppet Mode) registriert!");
    }

    public static boolean isControlling(UUID adminUuid) {
        return CONTROLLER_TO_TARGET.containsKey(adminUuid);
    }

    public static boolean isBeingControlled(UUID targetUuid) {
        return TARGET_TO_CONTROLLER.containsKey(targetUuid);
    }

    /**
     * Returns null when adminUuid is not controlling anyone.
     */
    public static UUID getControlledTarget(UUID adminUuid) {
        return CONTROLLER_TO_TARGET.get(adminUuid);
    }

    /**
     * Returns false for null players or a self-target (the self case also sends a chat message);
     * otherwise it always starts a session and returns true.
     */
    public static boolean startControl(ServerPlayer admin, ServerPlayer target) {
        if (admin == null || target == null) return false;
        if (admin.getUUID().equals(target.getUUID())) {
            admin.sendSystemMessage(Component.literal("§c[GrimControl] Du kannst dich nicht selbst kontrollieren!"));
            return false;
        }

        // The old session is ended silently first so its saved state is restored. Without this,
        // the new SavedState would record creative mode and the old target's position, and the old
        // target would stay in TARGET_TO_CONTROLLER.
        if (isControlling(admin.getUUID())) {
            stopControl(admin, false);
        }

        // The state must be saved before the mode switch and teleport below change the values it
        // records.
        SAVED_STATES.put(admin.getUUID(), new SavedState(admin));
        CONTROLLER_TO_TARGET.put(admin.getUUID(), target.getUUID());
        TARGET_TO_CONTROLLER.put(target.getUUID(), admin.getUUID());

        admin.setGameMode(GameType.CREATIVE);
        admin.teleportTo(target.serverLevel(), target.getX(), target.getY(), target.getZ(), target.getYRot(), target.getXRot());

        admin.sendSystemMessage(Component.literal("§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));
        admin.sendSystemMessage(Component.literal("§a§l[GrimControl] §fVolle Kontrolle über §e§l" + target.getGameProfile().getName() + " §aaktiviert!"));
        admin.sendSystemMessage(Component.literal("§7✦ Deine Bewegung, Blickrichtung, Springen, Schleichen & Hotbar steuern das Ziel."));
        admin.sendSystemMessage(Component.literal("§7✦ Zum Beenden tippe: §e/grim control §7oder §e/grim control stop"));
        admin.sendSystemMessage(Component.literal("§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));

        admin.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.2f);
        return true;
    }

    /**
     * Returns false when admin is null or is controlling no one. The mapping is removed first, so
     * a second call returns false without teleporting again. notify only controls the message and
     * the sound; the restore happens either way.
     */
    public static boolean stopControl(ServerPlayer admin, boolean notify) {
        if (admin == null) return false;

        UUID targetUuid = CONTROLLER_TO_TARGET.remove(admin.getUUID());
        if (targetUuid == null) return false;
        TARGET_TO_CONTROLLER.remove(targetUuid);

        SavedState state = SAVED_STATES.remove(admin.getUUID());
        if (state != null) {
            // The controller is moved back to the saved level and position first, then gets its
            // old game mode again.
            admin.teleportTo(state.level, state.x, state.y, state.z, state.yRot, state.xRot);
            admin.setGameMode(state.gameType);
        }

        if (notify) {
            admin.sendSystemMessage(Component.literal("§a[GrimControl] §fKontrolle erfolgreich beendet. Zurück an deiner Position."));
            admin.playNotifySound(SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
        return true;
    }

    /**
     * Runs only in the END phase and returns at once when no sessions exist. stopControl can
     * remove entries while this loop runs; ConcurrentHashMap's iterator is weakly consistent, so
     * that does not throw ConcurrentModificationException.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (CONTROLLER_TO_TARGET.isEmpty()) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (Map.Entry<UUID, UUID> entry : CONTROLLER_TO_TARGET.entrySet()) {
            UUID adminUuid = entry.getKey();
            UUID targetUuid = entry.getValue();

            ServerPlayer admin = server.getPlayerList().getPlayer(adminUuid);
            ServerPlayer target = server.getPlayerList().getPlayer(targetUuid);

            // If the controller cannot be found, nothing is removed here and the entry stays. If
            // the controller is online but the target is gone, the session is stopped with notice.
            if (admin == null || target == null || admin.hasDisconnected() || target.hasDisconnected()) {
                if (admin != null) {
                    stopControl(admin, true);
                }
                continue;
            }

            float yaw = admin.getYRot();
            float pitch = admin.getXRot();
            float headYaw = admin.getYHeadRot();

            // The body rotation is set to the controller's yaw, so body and view point the same
            // way.
            target.setYRot(yaw);
            target.setXRot(pitch);
            target.setYHeadRot(headYaw);
            target.setYBodyRot(yaw);

            double tx = admin.getX();
            double ty = admin.getY();
            double tz = admin.getZ();
            Vec3 delta = admin.getDeltaMovement();

            // The target is placed on the controller's exact level and coordinates each tick, then
            // given the controller's motion so its velocity matches as well.
            target.teleportTo(admin.serverLevel(), tx, ty, tz, yaw, pitch);
            target.setDeltaMovement(delta);

            target.setShiftKeyDown(admin.isShiftKeyDown());
            target.setSprinting(admin.isSprinting());
            // Reset every tick so no fall distance builds up on the target while teleports move it
            // around.
            target.fallDistance = 0.0f;

            // Synchronize Hotbar Slots (Selected Item Slot)
            int selected = admin.getInventory().selected;
            // The packet is sent only when the slot changes, so an unchanged slot costs no
            // traffic. The packet brings the target's client in line with the server-side field.
            if (target.getInventory().selected != selected) {
                target.getInventory().selected = selected;
                target.connection.send(new ClientboundSetCarriedItemPacket(selected));
            }

            // Send teleport packets to the target and to all players tracking its chunk
            target.connection.send(new ClientboundTeleportEntityPacket(target));
            // The target was just moved into admin.serverLevel(), so that level's chunk map gives
            // the players tracking the target's new chunk.
            admin.serverLevel().getChunkSource().chunkMap.getPlayers(target.chunkPosition(), false)
                    .forEach(p -> p.connection.send(new ClientboundTeleportEntityPacket(target)));
        }
    }

    /**
     * Acts only when the event entity is a ServerPlayer that is controlling someone.
     */
    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.LeftClickEmpty event) {
        if (!(event.getEntity() instanceof ServerPlayer admin)) return;
        if (!isControlling(admin.getUUID())) return;

        // Checked again because the session may have ended between the isControlling check and
        // this lookup.
        UUID targetUuid = getControlledTarget(admin.getUUID());
        if (targetUuid == null) return;

        if (admin.getServer() == null) return;
        ServerPlayer target = admin.getServer().getPlayerList().getPlayer(targetUuid);
        if (target == null) return;

        // Swings the target's main hand with broadcasting on, then sends an animate packet
        // directly to every player tracking the target's chunk.
        target.swing(InteractionHand.MAIN_HAND, true);
        target.serverLevel().getChunkSource().chunkMap.getPlayers(target.chunkPosition(), false)
                .forEach(p -> p.connection.send(new ClientboundAnimatePacket(target, 0)));
    }

    /**
     * A leaving player is handled as a controller and then as a target, so both roles are cleaned
     * up if both apply.
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID uuid = player.getUUID();

        // A controller who leaves is restored silently, since no message could reach them.
        if (CONTROLLER_TO_TARGET.containsKey(uuid)) {
            stopControl(player, false);
        }

        // When the target leaves, its controller is told and the session is stopped with the usual
        // end notice, but only if the controller is online.
        if (TARGET_TO_CONTROLLER.containsKey(uuid)) {
            UUID adminUuid = TARGET_TO_CONTROLLER.get(uuid);
            if (player.getServer() != null) {
                ServerPlayer admin = player.getServer().getPlayerList().getPlayer(adminUuid);
                if (admin != null) {
                    admin.sendSystemMessage(Component.literal("§c[GrimControl] Das Ziel hat das Spiel verlassen. Kontrolle beendet."));
                    stopControl(admin, true);
                }
            }
        }
    }
}
