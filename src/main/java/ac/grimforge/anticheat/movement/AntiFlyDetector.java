package ac.grimforge.anticheat.movement;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class AntiFlyDetector {

    // Speichert die Bewegungsdaten und den Verstoß-Level jedes Spielers
    private static final Map<UUID, PlayerMovementData> DATA = new ConcurrentHashMap<>();

    private static class PlayerMovementData {
        Vec3 lastPos;
        Vec3 lastGroundPos; // Die Position, als der Spieler das letzte Mal sicher auf dem Boden stand
        int airTicks = 0;
        int violationLevel = 0;
        long lastViolationTime = 0;

        PlayerMovementData(ServerPlayer player) {
            this.lastPos = player.position();
            this.lastGroundPos = player.position();
        }
    }

    public static void register() {
        AntiMovementConfig.load();
        MinecraftForge.EVENT_BUS.register(new AntiFlyDetector());
        AntiCheatMod.LOGGER.info("[GrimForge] Anti-Fly Engine geladen!");
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!AntiMovementConfig.get().flyCheckEnabled) return;
        // Riders are skipped here; the boat detector handles boats and other vehicles are not
        // checked.
        if (player.isPassenger()) return; // Spieler in Fahrzeugen werden hier nicht geprüft

        UUID uuid = player.getUUID();
        PlayerMovementData data = DATA.computeIfAbsent(uuid, k -> new PlayerMovementData(player));

        // Legitimes Fliegen überspringen
        if (MovementUtil.hasLegitFlight(player)) {
            data.airTicks = 0;
            data.lastPos = player.position();
            data.lastGroundPos = player.position();
            return;
        }

        // Befindet sich der Spieler nahe am Boden oder an einem Sonderblock?
        boolean nearGround = MovementUtil.isNearSolidOrSpecialBlock(player.level(), player.getBoundingBox());
        Vec3 currentPos = player.position();
        double deltaY = currentPos.y - data.lastPos.y;

        if (nearGround) {
            // Er hat Bodenkontakt, Sicherheit zurücksetzen
            data.airTicks = 0;
            data.lastGroundPos = currentPos;

            // Verstöße langsam abbauen, wenn er brav am Boden bleibt (eine Stufe alle 2 Sekunden)
            if (data.violationLevel > 0 && System.currentTimeMillis() - data.lastViolationTime > 2000) {
                data.violationLevel = Math.max(0, data.violationLevel - 1);
                data.lastViolationTime = System.currentTimeMillis();
            }
        } else {
            // Der Spieler befindet sich in der Luft
            data.airTicks++;

            AntiMovementConfig cfg = AntiMovementConfig.get();

            // Wenn er schon lange in der Luft ist, aber kaum fällt (DeltaY über der negativen Toleranz)
            if (data.airTicks > cfg.maxAirTimeTicks && deltaY >= -cfg.verticalToleranceThreshold) {
                data.violationLevel += 2;
                data.lastViolationTime = System.currentTimeMillis();

                handleFlyViolation(player, data, deltaY);
            }
        }

        // Saved on every path except the legit-flight early return, which sets it itself.
        data.lastPos = currentPos;
    }

    private void handleFlyViolation(ServerPlayer player, PlayerMovementData data, double deltaY) {
        AntiMovementConfig cfg = AntiMovementConfig.get();
        String name = player.getGameProfile().getName();

        // Setback: Spieler zurück auf den zuletzt gespeicherten sicheren Boden setzen
        if (data.violationLevel >= cfg.flySetbackThreshold) {
            player.teleportTo(data.lastGroundPos.x, data.lastGroundPos.y, data.lastGroundPos.z);
            player.setDeltaMovement(0, -0.1, 0); // Kleiner Drift nach unten
            // Clears fall distance so landing after the teleport causes no fall damage.
            player.fallDistance = 0.0f;
        }

        // Admins & Webhooks informieren
        // Every second flag is reported: a level the decay left odd stays odd under +2, so 1 (mod 4)
        // counts as 0 does.
        if (data.violationLevel % 4 < 2) { // Nicht zu oft spammen
            String msg = String.format("Anti-Fly Flag für %s (AirTicks: %d, DeltaY: %.3f, VL: %d)", name, data.airTicks, deltaY, data.violationLevel);
            AntiCheatMod.LOGGER.warn("[GrimForge] {}", msg);

            for (ServerPlayer admin : player.getServer().getPlayerList().getPlayers()) {
                if (admin.hasPermissions(cfg.adminNotifyPermission)) {
                    admin.sendSystemMessage(Component.literal("§c§l[Anti-Fly] §e" + name + " §7schwebt/fliegt! §8[VL: " + data.violationLevel + "]"));
                }
            }
            
            DiscordWebhook.send(GrimConfig.get().getWebhookUrl(), name, msg);
        }

        // Bestrafung / Kick bei massiven Flugversuchen
        if (data.violationLevel >= cfg.flyPunishmentThreshold) {
            player.connection.disconnect(Component.literal("§c[GrimForge AntiCheat]\n\n§fUnerlaubtes Fliegen / Hover-Cheat erkannt."));
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the entry means a rejoining player starts at VL 0.
        DATA.remove(event.getEntity().getUUID());
    }
}
