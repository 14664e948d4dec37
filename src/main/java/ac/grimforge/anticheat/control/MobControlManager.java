package ac.grimforge.anticheat.control;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.network.NetworkHandler;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * MobControlManager – Übernimmt die volle Kontrolle über Mobs/NPCs (Mob-Puppet-Modus).
 *
 * Verwendung:
 * - /grim controlmob stop beendet die Kontrolle
 *
 * Steuerung (Player-Input):
 * - Blickrichtung synchronisiert Mob-Blickrichtung
 * - Bewegung kopiert Player-Position und -Velocity auf den Mob
 * - Linksklick löst Nahkampf-Schlag gegen Spieler oder Mobs aus
 */
public class MobControlManager {

    // Admin-UUID -> Kontrolliertes Mob-UUID
    private static final Map<UUID, UUID> ADMIN_TO_MOB = new ConcurrentHashMap<>();
    // Mob-UUID -> Admin-UUID (schneller Lookup falls nötig)
    private static final Map<UUID, UUID> MOB_TO_ADMIN = new ConcurrentHashMap<>();
    // Save states for players
    private static final Map<UUID, SavedState> SAVED_STATES = new ConcurrentHashMap<>();

    /**
     * Snapshot taken when control starts and restored when it ends. The level is held by
     * reference, not by name.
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
            this.gameType = p.gameMode.getGameModeForPlayer();
            this.level = p.serverLevel();
        }
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new MobControlManager());
        AntiCheatMod.LOGGER.info("[GrimForge] MobControlManager (Mob Puppet Mode) registriert!");
    }

    // ========== PUBLIC API ==========

    public static boolean isControllingMob(UUID adminUuid) {
        return ADMIN_TO_MOB.containsKey(adminUuid);
    }

    public static UUID getControlledMob(UUID adminUuid) {
        return ADMIN_TO_MOB.get(adminUuid);
    }

    /** Sucht nach einem Mob in der Nähe, ggf. mit Namens-/Typ-Filter */
    public static LivingEntity findNearestMob(ServerPlayer admin, double maxRadius, String typeFilter) {
        ServerLevel level = admin.serverLevel();
        AABB searchBox = admin.getBoundingBox().inflate(maxRadius);

        // Excludes the admin, all server players and dead entities, so only living non-player
        // entities qualify.
        List<Entity> entities = level.getEntities(admin, searchBox, e -> {
            if (!(e instanceof LivingEntity) || e instanceof ServerPlayer || !e.isAlive()) {
                return false;
            }
            // Null, empty or "nearest" means any type. Otherwise a case-insensitive substring
            // match on the registry key or display name, e.g. "zomb" matches "minecraft:zombie"
            // and "minecraft:zombie_villager".
            if (typeFilter != null && !typeFilter.isEmpty() && !typeFilter.equalsIgnoreCase("nearest")) {
                // Filtere nach Registry-Key Namen
                String typeKey = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().toLowerCase();
                String name = e.getType().getDescription().getString().toLowerCase();
                return typeKey.contains(typeFilter.toLowerCase()) || name.contains(typeFilter.toLowerCase());
            }
            return true;
        });

        if (entities.isEmpty()) return null;

        // Sortiere nach Distanz
        entities.sort(Comparator.comparingDouble(e -> e.distanceToSqr(admin)));
        return (LivingEntity) entities.get(0);
    }

    public static boolean startControlMob(ServerPlayer admin, LivingEntity mob) {
        if (admin == null || mob == null || !mob.isAlive()) return false;
        
        // An existing session is ended first so that its restore runs and the new snapshot is not
        // taken while in creative mode at the old mob's position.
        if (isControllingMob(admin.getUUID())) {
            stopControlMob(admin, false);
        }

        // Player control and mob control are kept mutually exclusive for one admin.
        if (PlayerControlManager.isControlling(admin.getUUID())) {
            PlayerControlManager.stopControl(admin, false);
        }

        // Speichere Zustand
        SAVED_STATES.put(admin.getUUID(), new SavedState(admin));

        ADMIN_TO_MOB.put(admin.getUUID(), mob.getUUID());
        MOB_TO_ADMIN.put(mob.getUUID(), admin.getUUID());

        // Setze Gamemode auf Creative um Fliegen zu erlauben
        admin.setGameMode(GameType.CREATIVE);

        // Teleportiere Admin direkt an die Position des Mobs
        if (mob.level() instanceof ServerLevel targetLevel) {
            admin.teleportTo(targetLevel, mob.getX(), mob.getY(), mob.getZ(), mob.getYRot(), mob.getXRot());
        }

        String mobName = mob.getDisplayName().getString();
        String mobType = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath();
        // Rounds to one decimal, e.g. 19.96 becomes 200 / 10 = 20.0.
        float hp = Math.round(mob.getHealth() * 10) / 10.0f;
        float maxHp = Math.round(mob.getMaxHealth() * 10) / 10.0f;

        // Spieler-Nachrichten
        admin.sendSystemMessage(Component.literal("§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));
        admin.sendSystemMessage(Component.literal("§a§l[GrimControl] §fVolle Kontrolle über Mob §e§l" + mobName + " §7(" + mobType + ") §aaktiviert!"));
        admin.sendSystemMessage(Component.literal("§e✦ Leben: §c" + hp + " §7/ §c" + maxHp + " HP"));
        admin.sendSystemMessage(Component.literal("§7✦ Steuerung: §fBewegung (WASD), Blickrichtung, Springen, Schlagen (Linksklick)"));
        admin.sendSystemMessage(Component.literal("§7✦ Zum Beenden tippe: §e/grim controlmob §7oder §e/grim controlmob stop"));
        admin.sendSystemMessage(Component.literal("§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));

        admin.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.3f);
        return true;
    }

    public static boolean stopControlMob(ServerPlayer admin, boolean notify) {
        if (admin == null) return false;

        // Removing first makes a second call return false, so the restore happens only once per
        // session.
        UUID mobUuid = ADMIN_TO_MOB.remove(admin.getUUID());
        if (mobUuid == null) return false;
        MOB_TO_ADMIN.remove(mobUuid);

        SavedState state = SAVED_STATES.remove(admin.getUUID());
        if (state != null) {
            admin.teleportTo(state.level, state.x, state.y, state.z, state.yRot, state.xRot);
            admin.setGameMode(state.gameType);
        }

        if (notify) {
            admin.sendSystemMessage(Component.literal("§a[GrimControl] §fMob-Kontrolle beendet. Zurück an deiner Ausgangsposition."));
            admin.playNotifySound(SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
        return true;
    }

    // ========== EVENT HANDLERS ==========

    /**
     * Server-Tick Loop, um die Mobs an die Admins zu binden (Simulation der Kontrolle).
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, after the world has ticked.
        if (event.phase != TickEvent.Phase.END) return;
        if (ADMIN_TO_MOB.isEmpty()) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // ConcurrentHashMap iteration tolerates stopControlMob removing entries inside this loop.
        for (Map.Entry<UUID, UUID> entry : ADMIN_TO_MOB.entrySet()) {
            UUID adminUuid = entry.getKey();
            UUID mobUuid = entry.getValue();

            ServerPlayer admin = server.getPlayerList().getPlayer(adminUuid);
            // When the player is no longer in the list, the entry stays; the logout handler is
            // what ends such sessions.
            if (admin == null || admin.hasDisconnected()) {
                if (admin != null) {
                    stopControlMob(admin, false);
                }
                continue;
            }

            // Looked up only in the admin's current level, so if the admin changes dimension the
            // mob counts as gone and control ends.
            Entity entity = admin.serverLevel().getEntity(mobUuid);
            if (!(entity instanceof LivingEntity mob) || !mob.isAlive()) {
                admin.sendSystemMessage(Component.literal("§c[GrimControl] Der kontrollierte Mob ist gestorben oder verschwunden."));
                stopControlMob(admin, true);
                continue;
            }

            // 1. Blickrichtung synchronisieren (Player's view, Mob's body/head rotation)
            float yaw = admin.getYRot();
            float pitch = admin.getXRot();
            float headYaw = admin.getYHeadRot();

            // The body rotation is also set because many models turn by body rather than head.
            mob.setYRot(yaw);
            mob.setXRot(pitch);
            mob.setYHeadRot(headYaw);
            // Setze auch den Körperwinkel für Tiere/Mobs mit ausgerichteten Modellen
            mob.setYBodyRot(yaw);

            // 2. Bewegungen des Spielers synchronisieren
            // Wir nutzen einen direkten Teleport basierend auf Player-Coordinates.
            double tx = admin.getX();
            double ty = admin.getY();
            double tz = admin.getZ();

            // Velocity auf das Mob übertragen, um flüssige Bewegungen/Animationen zu erzeugen
            Vec3 delta = admin.getDeltaMovement();

            // The mob follows the admin, not the reverse. Resetting fallDistance stops fall damage
            // from building up while it copies creative flight.
            mob.teleportTo(tx, ty, tz);
            mob.setDeltaMovement(delta);
            mob.fallDistance = 0.0f;

            // Mob in Angriffshaltung versetzen
            if (mob instanceof Mob mob2) {
                mob2.setAggressive(true);
            }

            // Pakete an alle nahen Clients senden
            admin.serverLevel().getChunkSource().chunkMap.getPlayers(mob.chunkPosition(), false)
                .forEach(p -> p.connection.send(new ClientboundTeleportEntityPacket(mob)));
        }
    }

    /**
     * Linksklick-Handling: Admin führt Schlag/Angriff mit dem gesteuerten Mob aus.
     * Wenn wir in die Luft schlagen (LeftClickEmpty), führt das gesteuerte Mob einen Angriff aus
     * (spielt die Schwing-Animation ab & greift Ziele innerhalb von 3 Blöcken an).
     * Forge feuert das Event nur auf dem Client: dort geht der Klick an den Server, der es mit
     * seinem Spieler erneut feuert.
     */
    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.LeftClickEmpty event) {
        if (!(event.getEntity() instanceof ServerPlayer admin)) {
            NetworkHandler.sendLeftClickEmpty();
            return;
        }
        if (!isControllingMob(admin.getUUID())) return;

        UUID mobUuid = getControlledMob(admin.getUUID());
        if (mobUuid == null) return;

        MinecraftServer server = admin.getServer();
        if (server == null) return;

        Entity entity = admin.serverLevel().getEntity(mobUuid);
        if (!(entity instanceof LivingEntity mob) || !mob.isAlive()) return;

        // Führe Animation (Hand schwingen) aus
        mob.swing(InteractionHand.MAIN_HAND, true);

        // Prüfe Ziele in einem Umkreis von ca. 3 Blöcken (Reichweite)
        Vec3 look = mob.getLookAngle();
        Vec3 start = mob.getEyePosition();
        Vec3 end = start.add(look.scale(3.0));
        // The box covers three blocks along the look vector plus one block of margin; the segment
        // clip below then decides the actual hits.
        AABB reachBox = mob.getBoundingBox().expandTowards(look.scale(3.0)).inflate(1.0);

        // The admin is excluded so the puppet cannot hit its controller.
        List<Entity> targets = mob.level().getEntities(mob, reachBox, e -> e instanceof LivingEntity && e != admin && e.isAlive());
        for (Entity target : targets) {
            // Prüfe Schnittpunkt (Raycast)
            if (target.getBoundingBox().clip(start, end).isPresent()) {
                // Schadensausführung
                if (mob instanceof Mob mob2) {
                    mob2.doHurtTarget(target);
                } else {
                    // Non-Mob living entities have no attack logic, so a fixed 5 damage is applied
                    // as mob-attack damage.
                    target.hurt(mob.damageSources().mobAttack(mob), 5.0f);
                }
                // Only the first hit in list order is struck, not necessarily the nearest one.
                break;
            }
        }

        // Sende Animation an Chunk-Spieler
        if (mob.level() instanceof ServerLevel targetLevel) {
            targetLevel.getChunkSource().chunkMap.getPlayers(mob.chunkPosition(), false)
                .forEach(p -> p.connection.send(new ClientboundAnimatePacket(mob, 0))); // 0 = Schwing Hauptarm
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Restores the saved position and game mode before the player leaves, so they rejoin
            // at their starting point.
            if (ADMIN_TO_MOB.containsKey(player.getUUID())) {
                stopControlMob(player, false);
            }
        }
    }
}
