/*
 * Detects boats that stay airborne without sinking while a non-creative, non-spectator player
 * drives them, using a per-boat record kept in a concurrent map. On each living tick of the
 * controlling driver, it compares the boat's height with the previous tick and counts the ticks
 * spent away from water, lava or nearby solid or special blocks. Ticks in contact lower the
 * violation level by one and store that spot as the setback target. Once the air count passes the
 * configured limit while the boat falls slower than the tolerance, the level rises by three and
 * handleBoatFlyViolation logs, notifies, sets back and may kick.
 */
package ac.grimforge.anticheat.movement;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class AntiBoatFlyDetector {

    /**
     * Keyed by boat UUID rather than player, so a boat's record survives a change of driver.
     */
    private static final Map<UUID, BoatTrackingData> BOAT_DATA = new ConcurrentHashMap<>();

    private static class BoatTrackingData {
        Vec3 lastPos;
        Vec3 lastWaterGroundPos;
        int airTicks = 0;        // Zählt wie lange das Boot kein Wasser/Boden berührt
        int violationLevel = 0;

        BoatTrackingData(Entity boat) {
            this.lastPos = boat.position();
            this.lastWaterGroundPos = boat.position();
        }
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new AntiBoatFlyDetector());
        AntiCheatMod.LOGGER.info("[GrimForge] Anti-BoatFly Engine geladen!");
    }

    @SubscribeEvent
    public void onPlayerTickInVehicle(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!AntiMovementConfig.get().boatflyCheckEnabled) return;
        if (player.isCreative() || player.isSpectator()) return;

        // Prüfen, ob der Spieler in einem Boot sitzt
        Entity vehicle = player.getVehicle();
        if (!(vehicle instanceof Boat boat)) return;
        // Only the driver's tick measures the boat, so a second passenger does not count the same
        // tick again.
        if (boat.getControllingPassenger() != player) return;

        UUID boatId = boat.getUUID();
        // A new record starts at the boat's current position, so the first measured deltaY is 0.
        BoatTrackingData data = BOAT_DATA.computeIfAbsent(boatId, k -> new BoatTrackingData(boat));

        Vec3 currentPos = boat.position();
        // Negative when falling; with the default tolerance of 0.08, a drop of 0.05 per tick still
        // counts as hovering while 0.1 does not.
        double deltaY = currentPos.y - data.lastPos.y;

        boolean onWaterOrLand = boat.isInWater() || boat.isInLava() || MovementUtil.isNearSolidOrSpecialBlock(boat.level(), boat.getBoundingBox());

        if (onWaterOrLand) {
            data.airTicks = 0;
            data.lastWaterGroundPos = currentPos;
            if (data.violationLevel > 0) {
                // Decay has no time gate: one point per grounded tick, so a VL of 6 clears after
                // six grounded ticks.
                data.violationLevel = Math.max(0, data.violationLevel - 1);
            }
        } else {
            data.airTicks++;

            AntiMovementConfig cfg = AntiMovementConfig.get();
            // Boot-Flug Erkennung: Wenn es schwebt OHNE zu fallen
            if (data.airTicks > cfg.maxVehicleAirTimeTicks && deltaY >= -cfg.vehicleVerticalTolerance) {
                data.violationLevel += 3; // Boot-Fly wird stärker gewichtet
                handleBoatFlyViolation(player, boat, data, deltaY);
            }
        }

        // Every path past the early returns reaches this line, so deltaY always spans exactly one
        // driver tick.
        data.lastPos = currentPos;
    }

    private void handleBoatFlyViolation(ServerPlayer driver, Boat boat, BoatTrackingData data, double deltaY) {
        AntiMovementConfig cfg = AntiMovementConfig.get();
        String name = driver.getGameProfile().getName();

        // Fahrzeug Setback
        if (data.violationLevel >= cfg.boatSetbackThreshold) {
            // With default thresholds, starting from 0, the first flag leaves VL at 3 (below 4),
            // the second at 6 triggers this setback, and the fifth at 15 kicks.
            boat.teleportTo(data.lastWaterGroundPos.x, data.lastWaterGroundPos.y, data.lastWaterGroundPos.z);
            boat.setDeltaMovement(0, -0.2, 0); // Sanftes Senken

            // Optional den Spieler aus dem Boot zwingen
            if (cfg.dismountOnViolation) {
                // The driver is dismounted first and then placed half a block above the stored
                // contact spot.
                driver.stopRiding();
                driver.teleportTo(data.lastWaterGroundPos.x, data.lastWaterGroundPos.y + 0.5, data.lastWaterGroundPos.z);
            }
        }

        // VL rises in steps of 3, so every flag passes a multiple of 3 and is reported, whatever
        // value the decay left.
        String msg = String.format("Anti-BoatFly Flag für %s (AirTicks: %d, DeltaY: %.3f, VL: %d)", name, data.airTicks, deltaY, data.violationLevel);
        AntiCheatMod.LOGGER.warn("[GrimForge] {}", msg);

        // Every online player whose permission level meets adminNotifyPermission receives the
        // message.
        for (ServerPlayer admin : driver.getServer().getPlayerList().getPlayers()) {
            if (admin.hasPermissions(cfg.adminNotifyPermission)) {
                admin.sendSystemMessage(Component.literal("§c§l[Anti-BoatFly] §e" + name + " §7nutzt Boat-Fly! §8[VL: " + data.violationLevel + "]"));
            }
        }

        DiscordWebhook.send(GrimConfig.get().getWebhookUrl(), name, msg);

        // Harter Kick ab der Bestrafungsschwelle
        if (data.violationLevel >= cfg.boatPunishmentThreshold) {
            // The driver is dismounted, the boat removed, then the connection closed; this runs
            // after the reports, so the final flag is still logged and sent.
            driver.stopRiding();
            boat.discard(); // Zerstört das fliegende Boot direkt
            driver.connection.disconnect(Component.literal("§c[GrimForge AntiCheat]\n\n§fBoat-Fly / Vehicle-Noclip Exploit erkannt."));
        }
    }
}
