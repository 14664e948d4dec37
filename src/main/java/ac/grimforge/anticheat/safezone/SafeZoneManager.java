/*
 * Keeps named protection zones in a concurrent map keyed by lowercased name, persists them as JSON
 * after each change, and reloads them once in register. Forge events for melee attacks, living
 * attacks and hurts are routed through shouldBlockPvP. It cancels player-versus-player damage
 * between members of the same clan, or when either player stands in a zone and neither is in
 * combat. A per-player tick check compares zone membership with the last stored state and messages
 * the player on entry and exit. When the config's endzone flag is on, every zone check returns
 * false, so no zone protects and no clan block applies.
 */
package ac.grimforge.anticheat.safezone;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.clan.Clan;
import ac.grimforge.anticheat.clan.ClanManager;
import ac.grimforge.anticheat.combat.CombatManager;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.util.GrimForgePaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Static methods serve the command and other callers, while the event handlers run on the one
 * instance that register puts on the Forge bus.
 */
public class SafeZoneManager {

    /**
     * The file is resolved once when the class loads; save overwrites it in full each time.
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_safezones.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Zone definition: vertical cylinder with a horizontal radius around the center */
    public static class SafeZone {
        /**
         * Kept in its original case for display; the map key is the lowercased copy.
         */
        public String name;
        public String dimension; // e.g. "minecraft:overworld"
        public int centerX, centerY, centerZ;
        /**
         * The check ignores Y entirely, so a zone reaches from bottom to top of the world.
         */
        public int radius; // horizontal (X,Z)

        public SafeZone(String name, String dimension, int centerX, int centerY, int centerZ, int radius) {
            this.name = name;
            this.dimension = dimension;
            this.centerX = centerX;
            this.centerY = centerY;
            this.centerZ = centerZ;
            this.radius = radius;
        }

        /**
         * Matches the dimension first, then tests the horizontal distance from the centre against
         * the radius.
         */
        public boolean contains(String dim, double x, double y, double z) {
            // Passes if the zone has no dimension, if the names match ignoring case, or if the
            // zone's dimension ends with dim, so "overworld" matches a zone stored as
            // "minecraft:overworld". A null dim fails for any zone with a dimension.
            if (dimension != null && !dimension.equalsIgnoreCase(dim) && (dim == null || !dimension.endsWith(dim))) {
                return false;
            }
            // Uses the integer centre, so a player at X 100.5 with centre 100 is 0.5 away.
            double dx = x - centerX;
            double dz = z - centerZ;
            // Cylinder check in X and Z horizontal plane
            return (dx * dx) + (dz * dz) <= ((double) radius * radius);
        }
    }

    /**
     * Keys are lowercased names, so "Spawn" and "spawn" name one zone.
     */
    private static final Map<String, SafeZone> SAFEZONES = new ConcurrentHashMap<>();
    /**
     * The last known in-zone state per player, read and written only by onPlayerTick; a missing
     * entry counts as outside.
     */
    private static final Map<UUID, Boolean> PLAYER_IN_SAFEZONE = new ConcurrentHashMap<>();

    /**
     * Loads before registering, so the first events already see the saved zones.
     */
    public static void register() {
        load();
        // Registers an instance, which is what makes the non-static @SubscribeEvent methods
        // receive events.
        MinecraftForge.EVENT_BUS.register(new SafeZoneManager());
    }

    public static void addSafeZone(SafeZone zone) {
        // The save follows right after the put, so a crash between calls leaves the file one
        // change behind at most.
        SAFEZONES.put(zone.name.toLowerCase(Locale.ROOT), zone);
        save();
    }

    public static boolean removeSafeZone(String name) {
        // Lowercases the lookup to match how addSafeZone builds keys.
        SafeZone removed = SAFEZONES.remove(name.toLowerCase(Locale.ROOT));
        if (removed != null) {
            save();
            return true;
        }
        return false;
    }

    public static void clearSafeZones() {
        // Also saved, so a restart does not bring the zones back.
        SAFEZONES.clear();
        save();
    }

    public static Collection<SafeZone> getSafeZones() {
        // A read-only view of the live values, not a copy, so later changes show through it.
        return Collections.unmodifiableCollection(SAFEZONES.values());
    }

    /**
     * Checks if an entity is inside a SafeZone.
     * Respects the Endzone override: if endzone is active, SafeZones are globally disabled.
     */
    public static boolean isInSafeZone(Entity entity) {
        // Checked before the null guard, so with the endzone flag on, even a null entity returns
        // false.
        if (GrimConfig.get().isEndzoneActive()) {
            return false; // Endzone active -> disable SafeZone protections
        }
        // Null or level-less entities count as outside every zone.
        if (entity == null || entity.level() == null) {
            return false;
        }
        // Builds the same resource location string format that createSafeZone stores.
        String dim = entity.level().dimension().location().toString();
        double x = entity.getX();
        double y = entity.getY();
        double z = entity.getZ();

        // Returns on the first match; overlapping zones do not matter.
        for (SafeZone zone : SAFEZONES.values()) {
            if (zone.contains(dim, x, y, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as the entity form, for callers that have only a position; a null dim matches only
     * zones with no dimension.
     */
    public static boolean isInSafeZone(String dim, double x, double y, double z) {
        if (GrimConfig.get().isEndzoneActive()) {
            return false; // Endzone active -> disable SafeZone protections
        }
        for (SafeZone zone : SAFEZONES.values()) {
            if (zone.contains(dim, x, y, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles PvP protection interactions inside SafeZones
     */
    private boolean shouldBlockPvP(ServerPlayer attacker, ServerPlayer victim) {
        // Checked first, so the endzone flag also lifts the clan block.
        if (GrimConfig.get().isEndzoneActive()) {
            return false; // Endzone override -> allow PvP in SafeZones
        }
        // A null player is never blocked.
        if (attacker == null || victim == null) return false;

        // 1. Check clan protection (cannot attack clan members at all)
        Clan attackerClan = ClanManager.getClanByPlayer(attacker.getUUID());
        Clan victimClan = ClanManager.getClanByPlayer(victim.getUUID());

        // Same clan is blocked anywhere, in combat or not and inside a zone or not, because this
        // runs before the combat and zone checks.
        if (attackerClan != null && victimClan != null && attackerClan.getId().equals(victimClan.getId())) {
            return true; // Blocked because of clan
        }

        // 2. Check combat interactions:
        // - If attacker or victim is in combat, allow attacks
        // - If neither is in combat, SafeZones protect both
        boolean inCombat = CombatManager.isInCombat(victim.getUUID()) ||
                           CombatManager.isInCombat(attacker.getUUID());

        // Combat on either side wins over zone protection: an attacker in combat can hit a victim
        // standing in a zone.
        if (inCombat) {
            return false; // Combat overrides standard SafeZone protection
        }

        // 3. SafeZone check: victim or attacker inside a SafeZone
        return isInSafeZone(victim) || isInSafeZone(attacker);
    }

    /**
     * HIGHEST priority lets the cancel happen before lower-priority listeners act on the attack.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onAttackEntity(AttackEntityEvent event) {
        // Only player-on-player melee is handled; other targets pass through untouched.
        if (event.getEntity() instanceof ServerPlayer attacker) {
            if (event.getTarget() instanceof ServerPlayer victim) {
                if (shouldBlockPvP(attacker, victim)) {
                    event.setCanceled(true);

                    // Send appropriate message
                    Clan attackerClan = ClanManager.getClanByPlayer(attacker.getUUID());
                    // The clan lookup is repeated only to choose the message, since shouldBlockPvP
                    // returns just a boolean.
                    Clan victimClan = ClanManager.getClanByPlayer(victim.getUUID());

                    // Same test as in shouldBlockPvP, so the clan message appears exactly when the
                    // clan rule caused the block.
                    if (attackerClan != null && victimClan != null && attackerClan.getId().equals(victimClan.getId())) {
                        attacker.displayClientMessage(Component.literal("§c§l✖ Du kannst deine eigenen Clan-Mitglieder nicht angreifen!"), true);
                    } else {
                        attacker.displayClientMessage(Component.literal("§a§l🛡 SAFEZONE 🛡 §7PvP ist hier deaktiviert!"), true);
                    }
                    // The sound plays only to the attacker, as feedback for the cancelled hit.
                    attacker.playNotifySound(SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.7f, 1.2f);
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim) {
            // Covers damage with no melee event, such as arrows, by resolving the responsible
            // player.
            ServerPlayer attacker = getAttackerPlayer(event.getSource().getEntity(), event.getSource().getDirectEntity());
            if (attacker != null) {
                if (shouldBlockPvP(attacker, victim)) {
                    event.setCanceled(true);
                    // This path always shows the zone message, even when the clan rule caused the
                    // block.
                    attacker.displayClientMessage(Component.literal("§a§l🛡 SAFEZONE 🛡 §7PvP ist hier deaktiviert!"), true);
                    attacker.playNotifySound(SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.7f, 1.2f);
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim) {
            // A second cancel at the hurt stage catches damage that got past the attack event; no
            // message, so the attacker is not told twice.
            ServerPlayer attacker = getAttackerPlayer(event.getSource().getEntity(), event.getSource().getDirectEntity());
            if (attacker != null) {
                if (shouldBlockPvP(attacker, victim)) {
                    // Cancelling here stops the damage from being applied.
                    event.setCanceled(true);
                }
            }
        }
    }

    private ServerPlayer getAttackerPlayer(Entity source, Entity direct) {
        // The causing entity is checked first, then the direct one, then a projectile's owner; any
        // other source gives null and is never blocked.
        if (source instanceof ServerPlayer sourcePlayer) {
            return sourcePlayer;
        }
        if (direct instanceof ServerPlayer directPlayer) {
            return directPlayer;
        }
        // Handles projectiles whose source entity is not a player, attributing them to a player
        // owner.
        if (direct instanceof Projectile projectile) {
            if (projectile.getOwner() instanceof ServerPlayer ownerPlayer) {
                return ownerPlayer;
            }
        }
        return null;
    }

    /**
     * Tracks player transitions in/out of SafeZones and notifies them.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        // tickCount % 10 runs the check every 10 ticks, which is half a second at 20 ticks per
        // second; a zone crossed and left between checks raises no message.
        if (player.tickCount % 10 != 0) {
            return; // Check every 10 ticks (0.5 sec)
        }

        UUID uuid = player.getUUID();
        boolean currentlyInSafeZone = isInSafeZone(player);
        // A player first seen inside a zone gets the entry message on the first check, because the
        // default is false.
        boolean previouslyInSafeZone = PLAYER_IN_SAFEZONE.getOrDefault(uuid, false);

        if (currentlyInSafeZone != previouslyInSafeZone) {
            // Stored only on change, so each message is sent once per crossing, not every half
            // second.
            PLAYER_IN_SAFEZONE.put(uuid, currentlyInSafeZone);
            
            if (currentlyInSafeZone) {
                // Entering SafeZone
                boolean inCombat = CombatManager.isInCombat(player.getUUID());
                // The combat warning uses the same combat test that makes shouldBlockPvP allow
                // hits.
                if (inCombat) {
                    player.displayClientMessage(Component.literal("§c§l⚔ DU BIST IM KAMPF! §7SafeZone schützt dich nicht!"), true);
                    player.playNotifySound(SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 0.7f, 1.2f);
                } else {
                    player.displayClientMessage(Component.literal("§a§l🛡 Du hast die SAFEZONE betreten! §7(Kein PvP)"), true);
                    player.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.6f, 1.4f);
                }
            } else {
                // Leaving SafeZone
                player.displayClientMessage(Component.literal("§c§l⚔ Du hast die SAFEZONE verlassen! §7(PvP Aktiv)"), true);
                player.playNotifySound(SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.6f, 1.0f);
            }
        }
    }

    private static void save() {
        // Writes the whole map, with its lowercased keys, over the file; a failure is logged, and
        // the in-memory zones stay as they are.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(SAFEZONES, writer);
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] SafeZones konnten nicht gespeichert werden: ", e);
        }
    }

    private static void load() {
        if (!FILE.exists()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            // A TypeToken is needed so Gson builds SafeZone values, not generic maps.
            Type type = new TypeToken<Map<String, SafeZone>>() {}.getType();
            Map<String, SafeZone> loaded = GSON.fromJson(reader, type);
            // An empty file gives null, and the current map is kept; otherwise the loaded entries
            // replace it, with keys used as written in the file.
            if (loaded != null) {
                SAFEZONES.clear();
                SAFEZONES.putAll(loaded);
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] SafeZones konnten nicht geladen werden: ", e);
            // After logging, the failed file is passed to GrimForgePaths.keepUnreadable, and the
            // zone map stays as it was before load.
            GrimForgePaths.keepUnreadable(FILE);
        }
    }
}
