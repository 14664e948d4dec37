/*
 * Runs one-on-one duels between players. A challenge is stored under the target's UUID. Accepting
 * it snapshots both players' positions and lives, claims the lowest free arena slot, builds a
 * walled platform in the overworld and teleports both players onto it. Forge handlers on the
 * shared static maps cancel damage during a 3-second grace window, block hits from other players,
 * and turn lethal damage or a death caused by the opponent into a victory that removes the arena
 * and restores lives, health and position. A logout hands the win to the remaining player and
 * stores a return point that the login handler uses once; register() must run for any of these
 * handlers to fire.
 */
package ac.grimforge.anticheat.duel;

import ac.grimforge.anticheat.combat.CombatManager;
import ac.grimforge.anticheat.helden.LivesManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class DuelManager {

    // ── Helper-Klassen ────────────────────────────────────────────────────────

    public static class PlayerLocation {
        /**
         * Stored as a key rather than a level object, so teleportBack can look the level up again
         * when the duel ends.
         */
        public final ResourceKey<Level> dimension;
        public final double x, y, z;
        public final float yaw, pitch;

        /**
         * Copies coordinates and rotation as primitives at construction time, so the snapshot
         * keeps the position the player had at that moment.
         */
        public PlayerLocation(ServerPlayer player) {
            this.dimension = player.level().dimension();
            this.x = player.getX();
            this.y = player.getY();
            this.z = player.getZ();
            this.yaw = player.getYRot();
            this.pitch = player.getXRot();
        }

        /**
         * Does nothing when the player or its server is null, and uses the player's current level
         * if the saved dimension cannot be found; resetting fallDistance afterwards stops fall
         * height gathered before the jump from counting at the destination.
         */
        public void teleportBack(ServerPlayer player) {
            if (player == null || player.getServer() == null) return;
            ServerLevel targetLevel = player.getServer().getLevel(dimension);
            if (targetLevel == null) targetLevel = player.serverLevel();
            player.teleportTo(targetLevel, x, y, z, yaw, pitch);
            player.fallDistance = 0f;
        }
    }

    /**
     * The timestamp is what acceptDuel measures the 60-second expiry against.
     */
    public static class DuelRequest {
        public final UUID sender;
        public final UUID target;
        public final long timestamp;

        public DuelRequest(UUID sender, UUID target) {
            this.sender = sender;
            this.target = target;
            this.timestamp = System.currentTimeMillis();
        }
    }

    /**
     * One instance is stored twice in ACTIVE_DUELS, once under each player, so a lookup by either
     * UUID returns the same object.
     */
    public static class ActiveDuel {
        public final int arenaId;
        public final int centerX, centerY, centerZ;
        public final UUID player1, player2;
        public final PlayerLocation p1StartLoc, p2StartLoc;
        public final int p1SavedLives, p2SavedLives;
        public final long startTime;
        public final long graceEndTime;

        /**
         * Grace ends 3000 ms after construction: a duel built at time t rejects all damage until t
         * + 3000.
         */
        public ActiveDuel(int arenaId, int centerX, int centerY, int centerZ, UUID player1, UUID player2,
                          PlayerLocation p1StartLoc, PlayerLocation p2StartLoc, int p1SavedLives, int p2SavedLives) {
            this.arenaId = arenaId;
            this.centerX = centerX;
            this.centerY = centerY;
            this.centerZ = centerZ;
            this.player1 = player1;
            this.player2 = player2;
            this.p1StartLoc = p1StartLoc;
            this.p2StartLoc = p2StartLoc;
            this.p1SavedLives = p1SavedLives;
            this.p2SavedLives = p2SavedLives;
            this.startTime = System.currentTimeMillis();
            this.graceEndTime = System.currentTimeMillis() + 3000L; // 3 Sekunden Immunität/Grace Period
        }

        public boolean contains(UUID uuid) {
            return player1.equals(uuid) || player2.equals(uuid);
        }

        /**
         * Returns null for a UUID outside this duel, and the event handlers return early in that
         * case.
         */
        public UUID getOpponent(UUID uuid) {
            if (player1.equals(uuid)) return player2;
            if (player2.equals(uuid)) return player1;
            return null;
        }

        public PlayerLocation getOriginalLocation(UUID uuid) {
            if (player1.equals(uuid)) return p1StartLoc;
            if (player2.equals(uuid)) return p2StartLoc;
            return null;
        }

        /**
         * A UUID outside this duel gets LivesManager.MAX_LIVES rather than an error.
         */
        public int getSavedLives(UUID uuid) {
            if (player1.equals(uuid)) return p1SavedLives;
            if (player2.equals(uuid)) return p2SavedLives;
            return LivesManager.MAX_LIVES;
        }

        public boolean isGracePeriod() {
            return System.currentTimeMillis() < graceEndTime;
        }
    }

    // ── State Container ───────────────────────────────────────────────────────

    private static final Map<UUID, DuelRequest> PENDING_REQUESTS = new ConcurrentHashMap<>();
    /**
     * Every duel appears here under both participants, so endDuel must remove both keys.
     */
    private static final Map<UUID, ActiveDuel> ACTIVE_DUELS = new ConcurrentHashMap<>();

    // Konstanter Arena-Pool
    private static final Set<Integer> OCCUPIED_ARENAS = Collections.synchronizedSet(new HashSet<>());
    /**
     * Slot n sits at x = 0 + 200n, y = 200, z = 10000 + 200n; slot 2 gives (400, 200, 10400), and
     * the 200-block step keeps the 21-by-21 platforms far apart.
     */
    private static final int BASE_ARENA_X = 0;
    private static final int BASE_ARENA_Y = 200;
    private static final int BASE_ARENA_Z = 10000;
    private static final int ARENA_SPACING = 200;

    /**
     * Must be called once during setup, or none of the damage, death, logout or login handlers
     * run.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(new DuelManager());
    }

    /**
     * Linear scan for the lowest free index, so freed slots are reused first: with {0, 2} occupied
     * it returns 1 and marks it taken. Being static synchronized, it shares the class lock with
     * freeArenaSlot.
     */
    private static synchronized int allocateArenaSlot() {
        int slot = 0;
        while (OCCUPIED_ARENAS.contains(slot)) {
            slot++;
        }
        OCCUPIED_ARENAS.add(slot);
        return slot;
    }

    /**
     * Called from endDuel; removing a slot that is already free has no effect.
     */
    private static synchronized void freeArenaSlot(int slot) {
        OCCUPIED_ARENAS.remove(slot);
    }

    // ── Duel anfragen ──────────────────────────────────────────────────────────

    public static boolean sendRequest(ServerPlayer sender, ServerPlayer target) {
        // Rejects a self-challenge and any case where either player is already in a duel, telling
        // the sender why and returning false without storing anything.
        UUID senderUuid = sender.getUUID();
        UUID targetUuid = target.getUUID();

        if (senderUuid.equals(targetUuid)) {
            sender.sendSystemMessage(Component.literal("§cDu kannst dich nicht selbst herausfordern!"));
            return false;
        }

        if (isInDuel(senderUuid)) {
            sender.sendSystemMessage(Component.literal("§cDu bist bereits in einem aktiven Duell!"));
            return false;
        }

        if (isInDuel(targetUuid)) {
            sender.sendSystemMessage(Component.literal("§cDieser Spieler ist bereits in einem Duell!"));
            return false;
        }

        // Anfrage im Memory speichern
        PENDING_REQUESTS.put(targetUuid, new DuelRequest(senderUuid, targetUuid));

        // The request above is keyed by the target, so a newer challenge to the same target
        // replaces the older one, whoever sent it.
        String senderName = sender.getGameProfile().getName();
        String targetName = target.getGameProfile().getName();

        sender.sendSystemMessage(Component.literal("§6[Duel] §fDuell-Anfrage an §e" + targetName + " §fgesendet! §7(Warte auf Annahme...)"));
        sender.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.get(), SoundSource.PLAYERS, 1f, 1.2f);

        // Interaktive Klick-Nachricht für den Empfänger
        Component acceptBtn = Component.literal("§a§l[✔ DUELL ANNEHMEN]")
                .setStyle(Style.EMPTY
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/accept"))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("§aKlicke hier oder tippe /accept"))));

        // Clicking the green button sends /accept as a command from the target, and hovering shows
        // the hint text.
        Component requestMsg = Component.literal("\n§6§l━━━━━━━━━━━━━ §e§lDUELL ANFRAGE §6§l━━━━━━━━━━━━━\n")
                .append(Component.literal("§e§l" + senderName + " §fhat dir eine Duell-Anfrage gesendet!\n\n"))
                .append(acceptBtn)
                .append(Component.literal("\n§7(Tippe §a/accept §7oder klicke auf den Button)\n"))
                .append(Component.literal("§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n"));

        target.sendSystemMessage(requestMsg);
        target.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.get(), SoundSource.PLAYERS, 1f, 1f);

        return true;
    }

    // ── Duel akzeptieren ───────────────────────────────────────────────────────

    public static boolean acceptDuel(ServerPlayer target) {
        // The request is removed before any check, so it is used up even when the expiry, online
        // or busy checks below then fail; a request 60 001 ms old counts as expired.
        UUID targetUuid = target.getUUID();
        DuelRequest req = PENDING_REQUESTS.remove(targetUuid);

        if (req == null || (System.currentTimeMillis() - req.timestamp > 60000L)) {
            target.sendSystemMessage(Component.literal("§cDu hast keine offene Duell-Anfrage (oder sie ist abgelaufen)."));
            return false;
        }

        // Looks the challenger up by UUID, so if they went offline since sending, null is returned
        // and the accept fails.
        ServerPlayer sender = target.getServer().getPlayerList().getPlayer(req.sender);
        if (sender == null || sender.hasDisconnected()) {
            target.sendSystemMessage(Component.literal("§cDer Herausforderer ist nicht mehr online."));
            return false;
        }

        // Sicherstellen, dass beide nicht in Duellen verwickelt sind
        if (isInDuel(sender.getUUID()) || isInDuel(target.getUUID())) {
            target.sendSystemMessage(Component.literal("§cEiner von euch ist bereits in einem Duell!"));
            return false;
        }

        // 1. Spielerstandorte sichern
        PlayerLocation p1Loc = new PlayerLocation(sender);
        // Both locations are captured before any teleport, so they hold the pre-duel positions
        // used on victory or logout.
        PlayerLocation p2Loc = new PlayerLocation(target);

        // 2. Aktuelle Herzen auslesen
        int p1Lives = getHeldenLives(sender);
        // These values are written back at the end, so any change to lives during the duel is
        // overwritten.
        int p2Lives = getHeldenLives(target);

        // 3. Isolierte Arena zuweisen
        int arenaSlot = allocateArenaSlot();
        // Arena centre from the slot, e.g. slot 1 gives (200, 200, 10200).
        int arenaX = BASE_ARENA_X + arenaSlot * ARENA_SPACING;
        int arenaY = BASE_ARENA_Y;
        int arenaZ = BASE_ARENA_Z + arenaSlot * ARENA_SPACING;

        // The challenger becomes player1 and the accepting player player2.
        ActiveDuel duel = new ActiveDuel(arenaSlot, arenaX, arenaY, arenaZ,
                sender.getUUID(), target.getUUID(), p1Loc, p2Loc, p1Lives, p2Lives);

        // Both map entries are set before the arena is built, so isInDuel is already true for both
        // players during the setup steps below.
        ACTIVE_DUELS.put(sender.getUUID(), duel);
        ACTIVE_DUELS.put(target.getUUID(), duel);

        // 4. Arena erstellen und Chunk laden
        ServerLevel arenaWorld = sender.getServer().getLevel(Level.OVERWORLD);
        // Falls back to the challenger's own level when the overworld cannot be found.
        if (arenaWorld == null) arenaWorld = sender.serverLevel();

        // Worldborder erweitern, damit wir weit genug entfernt bauen / teleportieren dürfen
        WorldBorder border = arenaWorld.getWorldBorder();
        // If the centre lies outside the border, the needed width is twice the larger of |x| and
        // |z| plus 200; for slot 0 that is 10000 * 2 + 200 = 20200. The border only ever grows
        // here and is never shrunk later.
        if (!border.isWithinBounds(new BlockPos(arenaX, arenaY, arenaZ))) {
            double needed = Math.max(Math.abs(arenaX), Math.abs(arenaZ)) * 2.0 + 200.0;
            if (border.getSize() < needed) {
                border.setSize(needed);
            }
        }
        // Chunk laden, damit Blöcke platziert werden können
        arenaWorld.getChunkSource().getChunk(arenaX >> 4, arenaZ >> 4, true);

        // The chunk was loaded just before with create set to true, and >> 4 turns block
        // coordinates into chunk coordinates, e.g. 10000 >> 4 = 625.
        buildArenaPlatform(arenaWorld, arenaX, arenaY, arenaZ);

        // 5. Teleportieren
        sender.fallDistance = 0f;
        // fallDistance is cleared before and again after the teleport, so no fall height is
        // carried across the jump.
        target.fallDistance = 0f;

        // Gegenüber spawnen, nach Osten/Westen blickend
        sender.teleportTo(arenaWorld, arenaX - 8.5, arenaY + 1.2D, arenaZ + 0.5, -90f, 0f);
        // Players spawn 8.5 blocks on either side of the centre along X, inside the walls at ±10;
        // yaw -90 faces +X and yaw 90 faces -X, so each faces the other, and the extra 1.2 in
        // height places them just above the floor.
        target.teleportTo(arenaWorld, arenaX + 8.5, arenaY + 1.2D, arenaZ + 0.5, 90f, 0f);

        sender.fallDistance = 0f;
        target.fallDistance = 0f;

        // 6. Vorbereitungen resetten
        sender.setHealth(sender.getMaxHealth());
        // Full health, no fire and no effects give both players the same start, whatever state
        // they arrived in.
        target.setHealth(target.getMaxHealth());
        sender.clearFire();
        target.clearFire();

        // Effekte löschen
        sender.removeAllEffects();
        target.removeAllEffects();

        // Chat Info senden
        String senderName = sender.getGameProfile().getName();
        String targetName = target.getGameProfile().getName();

        // The arena number shown is the slot plus one, so slot 0 appears as #1.
        Component startMsg = Component.literal("\n§6§l━━━━━━━━━━━━━ §a§lDUELL GESTARTET §6§l━━━━━━━━━━━━━\n")
                .append(Component.literal("§e§l" + senderName + " §f⚔ §e§l" + targetName + "\n\n"))
                .append(Component.literal("§a✔ Eigene Duell-Arena #" + (arenaSlot + 1) + " betreten!\n"))
                .append(Component.literal("§7• Isolierte Arena (keine anderen Spieler)\n"))
                .append(Component.literal("§7• Keine Item-Verluste bei Niederlage\n"))
                .append(Component.literal("§7• Keine verlorenen Leben / Herzen\n"))
                .append(Component.literal("§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n"));

        sender.sendSystemMessage(startMsg);
        target.sendSystemMessage(startMsg);

        sender.playNotifySound(SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 0.7f, 1.2f);
        target.playNotifySound(SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 0.7f, 1.2f);

        return true;
    }

    // ── Test-Teleport für Admins ───────────────────────────────────────────────

    public static void teleportToTestArena(ServerPlayer player) {
        // Requires permission level 4.
        if (!player.hasPermissions(4)) {
            player.sendSystemMessage(Component.literal("§cDu hast keine Berechtigung für diesen Befehl."));
            return;
        }

        ServerLevel arenaWorld = player.getServer().getLevel(Level.OVERWORLD);
        if (arenaWorld == null) arenaWorld = player.serverLevel();

        int testX = BASE_ARENA_X;
        int testY = BASE_ARENA_Y;
        int testZ = BASE_ARENA_Z;

        // Chunk laden und Worldborder sichern
        WorldBorder border = arenaWorld.getWorldBorder();
        if (!border.isWithinBounds(new BlockPos(testX, testY, testZ))) {
            // Uses the same border calculation as acceptDuel, at slot 0's centre, without
            // allocating a slot.
            double needed = Math.max(Math.abs(testX), Math.abs(testZ)) * 2.0 + 200.0;
            if (border.getSize() < needed) {
                border.setSize(needed);
            }
        }
        arenaWorld.getChunkSource().getChunk(testX >> 4, testZ >> 4, true);

        buildArenaPlatform(arenaWorld, testX, testY, testZ);

        player.fallDistance = 0f;
        // Places the player at the centre block, facing yaw 0.
        player.teleportTo(arenaWorld, testX + 0.5D, testY + 1.2D, testZ + 0.5D, 0f, 0f);
        player.fallDistance = 0f;

        player.sendSystemMessage(Component.literal("§a[Duel] Du wurdest zur Duell-Arena teleportiert! (X: " + testX + ", Y: " + testY + ", Z: " + testZ + ")"));
        player.playNotifySound(SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1f, 1f);
    }

    // ── Arena erzeugen ───────────────────────────────────────────────────────────

    private static void buildArenaPlatform(ServerLevel level, int centerX, int centerY, int centerZ) {
        // Glowstone marks the edge ring, smooth stone the inner floor, and barrier blocks the
        // walls.
        BlockState floorState = Blocks.SMOOTH_STONE.defaultBlockState();
        BlockState borderState = Blocks.GLOWSTONE.defaultBlockState();
        BlockState barrierState = Blocks.BARRIER.defaultBlockState();

        // Radius 10 gives a 21-by-21 square, from offset -10 to +10 on both axes.
        int radius = 10; // Arena radius
        BlockPos center = new BlockPos(centerX, centerY, centerZ);

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                BlockPos floorPos = center.offset(x, 0, z);

                // A cell is on the edge when either offset is ±10, giving 80 edge cells, each with
                // a 4-high barrier column above it.
                if (Math.abs(x) == radius || Math.abs(z) == radius) {
                    // Grenzlinien der Arena aus leuchtendem Glowstone
                    level.setBlock(floorPos, borderState, 3);
                    for (int y = 1; y <= 4; y++) {
                        level.setBlock(floorPos.above(y), barrierState, 3); // Barrier-Wände blockieren Zugang von außen
                    }
                } else {
                    // The 19-by-19 interior, 361 cells, gets a stone floor with four layers of air
                    // cleared above it so terrain cannot trap the players.
                    level.setBlock(floorPos, floorState, 3);
                    // Den Luftraum der Arena freiräumen
                    for (int y = 1; y <= 4; y++) {
                        BlockPos airPos = floorPos.above(y);
                        // Flag 3 notifies neighbouring blocks and sends the change to clients.
                        level.setBlock(airPos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
    }

    /**
     * Clears the same 21-by-21 area, five blocks high, to air; it must get the centre used for
     * building. Whatever stood there before the build is not restored.
     */
    private static void removeArenaPlatform(ServerLevel level, int centerX, int centerY, int centerZ) {
        int radius = 10;
        BlockPos center = new BlockPos(centerX, centerY, centerZ);

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                BlockPos floorPos = center.offset(x, 0, z);
                // Ersetze alle Arena-Blöcke durch Luft
                level.setBlock(floorPos, Blocks.AIR.defaultBlockState(), 3);
                for (int y = 1; y <= 4; y++) {
                    level.setBlock(floorPos.above(y), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
    }

    // ── Hooks & Events ───────────────────────────────────────────────────────────

    /** True while a duel request to this player waits, expired or not; /accept tries duels first. */
    public static boolean hasPendingRequest(UUID target) {
        return PENDING_REQUESTS.containsKey(target);
    }

    /**
     * True from accept until endDuel removes both entries.
     */
    public static boolean isInDuel(UUID uuid) {
        return ACTIVE_DUELS.containsKey(uuid);
    }

    public static ActiveDuel getActiveDuel(UUID uuid) {
        return ACTIVE_DUELS.get(uuid);
    }

    /**
     * A null duel is ignored. The slot is freed even when level is null, in which case only the
     * block removal is skipped.
     */
    public static void endDuel(ActiveDuel duel, ServerLevel level) {
        if (duel == null) return;
        ACTIVE_DUELS.remove(duel.player1);
        ACTIVE_DUELS.remove(duel.player2);
        freeArenaSlot(duel.arenaId);

        if (level != null) {
            removeArenaPlatform(level, duel.centerX, duel.centerY, duel.centerZ);
        }
    }

    /**
     * HIGHEST priority lets this handler cancel duel damage before lower-priority listeners see
     * it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        ActiveDuel duel = ACTIVE_DUELS.get(victim.getUUID());
        // Damage to players outside any duel is left untouched.
        if (duel == null) return;

        // 3-Sekunden Grace Period (Immunität)
        if (duel.isGracePeriod()) {
            // Both cancelling and zeroing the amount stop the hit during the first 3000 ms.
            event.setCanceled(true);
            event.setAmount(0f);
            victim.fallDistance = 0f; // Fallschaden durch Teleport auf höhere Ebene blockieren
            return;
        }

        // With the opponent's UUID missing or the opponent offline, the handler returns and the
        // damage applies normally.
        UUID opponentUuid = duel.getOpponent(victim.getUUID());
        if (opponentUuid == null) return;

        ServerPlayer opponent = victim.getServer().getPlayerList().getPlayer(opponentUuid);
        if (opponent == null) return;

        // Prüfe, ob Schadensquelle der Gegner ist
        Entity attackerEntity = event.getSource().getEntity();
        Entity directEntity = event.getSource().getDirectEntity();

        // A hit counts as the opponent's if the opponent is the causing entity or owns the
        // projectile that struck, so arrows the opponent fires also count.
        boolean isOpponentAttack = false;
        if (attackerEntity != null && attackerEntity.getUUID().equals(opponentUuid)) {
            isOpponentAttack = true;
        } else if (directEntity instanceof Projectile proj) {
            if (proj.getOwner() != null && proj.getOwner().getUUID().equals(opponentUuid)) {
                isOpponentAttack = true;
            }
        }

        // Schaden von anderen Spielern als dem Gegner blockieren
        if (attackerEntity instanceof ServerPlayer attackerPlayer) {
            // Only hits from other players are cancelled here; mobs, falls and other non-player
            // sources still deal damage.
            if (!attackerPlayer.getUUID().equals(opponentUuid)) {
                event.setCanceled(true);
                event.setAmount(0f);
                return;
            }
        }

        // Tödlicher Schaden erkannt?
        if (event.getAmount() >= victim.getHealth()) {
            // Lethal means the amount is at least the current health: at 4 health, a 6-point hit
            // is cancelled. If the opponent caused it, the duel ends; otherwise the victim is set
            // to 1 health and stays in the arena.
            event.setCanceled(true);
            event.setAmount(0f);

            // Gewinner feststellen (nur der Gegner darf gewinnen, sonst soll der Spieler in seiner Arena bleiben)
            if (isOpponentAttack) {
                handleDuelVictory(opponent, victim, duel);
            } else {
                // Tödlicher Schaden aus anderer Quelle: Spieler bleibt mit minimaler Gesundheit am Leben
                victim.setHealth(1.0f);
            }
        }
    }

    /**
     * Catches deaths that get past the damage handler; if the opponent is offline, the handler
     * returns and the death goes ahead normally.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        ActiveDuel duel = ACTIVE_DUELS.get(victim.getUUID());
        if (duel == null) return;

        UUID opponentUuid = duel.getOpponent(victim.getUUID());
        if (opponentUuid == null) return;

        ServerPlayer killer = victim.getServer().getPlayerList().getPlayer(opponentUuid);
        if (killer == null) return;

        // Cancelling the death keeps the loser alive, so handleDuelVictory can heal them and send
        // them back.
        event.setCanceled(true);
        handleDuelVictory(killer, victim, duel);
    }

    /**
     * Ends the duel and restores both players to their state from before it started: saved lives,
     * full health, no fire, effects or combat tag, and the original location.
     */
    private static void handleDuelVictory(ServerPlayer winner, ServerPlayer loser, ActiveDuel duel) {
        // 1. Gespeicherte Leben vom Duellbeginn holen
        int loserLives = duel.getSavedLives(loser.getUUID());
        int winnerLives = duel.getSavedLives(winner.getUUID());

        // 2. Ursprungsorte merken, bevor das Duell beendet wird
        PlayerLocation winnerStart = duel.getOriginalLocation(winner.getUUID());
        PlayerLocation loserStart = duel.getOriginalLocation(loser.getUUID());

        // 3. Arena abbauen und Duell beenden
        ServerLevel level = winner.serverLevel();
        // The winner's current level is used for tearing down the arena, and ending the duel first
        // frees the slot and both map entries before the restore steps.
        endDuel(duel, level);

        // 4. Gesunden, Feuer löschen & 0 Fallschaden Reset
        loser.setHealth(loser.getMaxHealth());
        // The loser is fully healed, since the lethal hit was cancelled before it lowered health.
        loser.clearFire();
        loser.removeAllEffects();
        loser.fallDistance = 0f;

        winner.setHealth(winner.getMaxHealth());
        winner.clearFire();
        winner.removeAllEffects();
        winner.fallDistance = 0f;
        CombatManager.removeCombat(loser.getUUID());
        CombatManager.removeCombat(winner.getUUID());

        // 5. Herzen exakt wiederherstellen (keine Leben verlieren!)
        restoreHeldenLives(loser, loserLives);
        // The saved counts are set directly, overwriting whatever value the lives system now
        // holds.
        restoreHeldenLives(winner, winnerLives);

        // 6. Teleportiere beide zurück zu ihren ursprünglichen Positionen & Dimensionen
        if (winnerStart != null) {
            // Each player goes back to their own pre-duel dimension and position, with fall
            // distance reset.
            winnerStart.teleportBack(winner);
        }
        if (loserStart != null) {
            loserStart.teleportBack(loser);
        }

        // 7. Benachrichtigungen
        String winnerName = winner.getGameProfile().getName();
        String loserName = loser.getGameProfile().getName();

        // The winner's message names the loser, and the loser's names the winner.
        winner.sendSystemMessage(Component.literal("\n§6§l━━━━━━━━━━━━━ §a§lDUELL GEWONNEN §6§l━━━━━━━━━━━━━\n" +
                "§a§lHERZLICHEN GLÜCKWUNSCH! §fDu hast §e" + loserName + " §fim Duell besiegt!\n" +
                "§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n"));
        winner.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);

        loser.sendSystemMessage(Component.literal("\n§6§l━━━━━━━━━━━━━ §c§lDUELL VERLOREN §6§l━━━━━━━━━━━━━\n" +
                "§c§lDU WURDEST BESIEGT! §e" + winnerName + " §fhat das Duell gewonnen!\n" +
                "§a✔ Du hast keine Items und kein Leben verloren.\n" +
                "§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n"));
        // The loser's message and sound differ from the winner's.
        loser.playNotifySound(SoundEvents.WITHER_DEATH, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer leaver)) return;
        ActiveDuel duel = ACTIVE_DUELS.get(leaver.getUUID());
        if (duel == null) return;

        // The leaver is always in this duel, so the opponent UUID is non-null, but the opponent
        // may be offline, in which case getPlayer returns null.
        UUID remainingUuid = duel.getOpponent(leaver.getUUID());
        ServerPlayer winner = leaver.getServer().getPlayerList().getPlayer(remainingUuid);

        // Gesammelte Leben merken
        int winnerLives = duel.getSavedLives(remainingUuid);

        // Both start points are read from the duel object, which stays usable after endDuel has
        // removed it from the map.
        PlayerLocation winnerStart = duel.getOriginalLocation(remainingUuid);
        PlayerLocation leaverStart = duel.getOriginalLocation(leaver.getUUID());

        // Uses the remaining player's level for removing the arena, or the leaver's when nobody is
        // left online.
        ServerLevel level = winner != null ? winner.serverLevel() : leaver.serverLevel();
        // Abbauen & Freigeben
        endDuel(duel, level);

        // Speichere Rücksendeort im Persistent Data des ausgeloggten Spielers für den nächsten Login
        if (leaverStart != null) {
            // Only the position and the dimension id are stored, not the rotation; DuelReturnDim
            // also acts as the marker the login handler checks for.
            CompoundTag data = leaver.getPersistentData();
            data.putDouble("DuelReturnX", leaverStart.x);
            data.putDouble("DuelReturnY", leaverStart.y);
            data.putDouble("DuelReturnZ", leaverStart.z);
            data.putString("DuelReturnDim", leaverStart.dimension.location().toString());
        }

        // Sieg für den anwesenden Spieler
        if (winner != null) {
            // The remaining player is restored the same way as a normal winner, but without a
            // loser to restore.
            winner.setHealth(winner.getMaxHealth());
            winner.clearFire();
            winner.removeAllEffects();
            winner.fallDistance = 0f;
            // Clears the winner's combat state, as on a normal victory.
            CombatManager.removeCombat(winner.getUUID());

            // Eigene, verlorene Leben wiederherstellen
            restoreHeldenLives(winner, winnerLives);

            // Spieler zurückschicken
            if (winnerStart != null) {
                // The winner returns to their pre-duel location, if one was saved.
                winnerStart.teleportBack(winner);
            }

            // The message names the leaver as the reason for the win.
            winner.sendSystemMessage(Component.literal("\n§6§l━━━━━━━━━━━━━ §a§lDUELL BEENDET §6§l━━━━━━━━━━━━━\n" +
                    "§a§lSIEG DURCH DISCONNECT! §e" + leaver.getGameProfile().getName() + " §fhat den Server verlassen.\n" +
                    "§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n"));
            winner.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag data = player.getPersistentData();
        // Players without the marker key, which is most logins, return here unchanged.
        if (!data.contains("DuelReturnDim")) return;

        String dimStr = data.getString("DuelReturnDim");
        double x = data.getDouble("DuelReturnX");
        double y = data.getDouble("DuelReturnY");
        double z = data.getDouble("DuelReturnZ");

        // Daten löschen
        data.remove("DuelReturnDim");
        // All four keys are removed before teleporting, so the return happens only on the first
        // login after a duel disconnect.
        data.remove("DuelReturnX");
        data.remove("DuelReturnY");
        data.remove("DuelReturnZ");

        // Dimension finden
        ServerLevel targetLevel = player.serverLevel();
        // Matches the stored dimension id as a string against each loaded level, and stays in the
        // player's current level if none matches.
        for (ServerLevel lvl : player.getServer().getAllLevels()) {
            if (lvl.dimension().location().toString().equals(dimStr)) {
                targetLevel = lvl;
                break;
            }
        }

        // Rotation is reset to 0, 0, because no facing was saved at logout.
        player.teleportTo(targetLevel, x, y, z, 0f, 0f);
        player.sendSystemMessage(Component.literal("§e[Duel] Du wurdest nach deinem Disconnect an deinen ursprünglichen Ort zurückteleportiert."));
    }

    // ── Helden Integration Hooks ──────────────────────────────────────────────

    private static int getHeldenLives(ServerPlayer player) {
        // Reads the count that acceptDuel stores in ActiveDuel and that restoreHeldenLives writes
        // back after the duel.
        return LivesManager.getLives(player);
    }

    private static void restoreHeldenLives(ServerPlayer player, int lives) {
        // Sets the count outright rather than adding to it, so the result equals the value saved
        // at the start.
        LivesManager.setLives(player, lives);
    }
}
