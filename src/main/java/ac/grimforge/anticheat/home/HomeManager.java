/*
 * Stores named teleport points per player, saves them to a JSON file and moves players to them
 * after a countdown. setHome and deleteHome change the shared HOMES map and rewrite the whole file
 * each time. load fills that map once, from register. teleportToHome only queues a HomeCountdown;
 * the server tick handler advances each queued entry, cancels it on disconnect, combat or
 * movement, and teleports when it reaches zero. Names are matched case-insensitively through a
 * lower-cased key, while HomeData keeps the name as typed for display and for the click commands.
 */
package ac.grimforge.anticheat.home;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.combat.CombatManager;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class HomeManager {
    /**
     * save and load both use this path, and load runs at register, so homes written by save are
     * read back on the next start.
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_homes.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Kartenstruktur: Spieler-UUID -> Home-Name (kleingeschrieben) -> HomeData
    private static Map<UUID, Map<String, HomeData>> HOMES = new ConcurrentHashMap<>();
    /**
     * Queued teleports, at most one per player UUID as checked in teleportToHome, each ticked down
     * in onServerTick.
     */
    private static final List<HomeCountdown> ACTIVE_COUNTDOWNS = Collections.synchronizedList(new ArrayList<>());

    /**
     * Plain field holder that Gson writes and reads. created is set from
     * System.currentTimeMillis() when the object is built here.
     */
    public static class HomeData {
        public String name;
        public String dimension;
        public double x, y, z;
        public float yaw, pitch;
        public long created;

        public HomeData(String name, String dimension, double x, double y, double z, float yaw, float pitch) {
            this.name = name;
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
            this.created = System.currentTimeMillis();
        }
    }

    /**
     * Snapshot of a pending teleport. initialPos is the block the player stood on when the command
     * ran, and it anchors the movement check.
     */
    public static class HomeCountdown {
        public final ServerPlayer player;
        public final HomeData home;
        public final BlockPos initialPos;
        public int ticksRemaining;

        public HomeCountdown(ServerPlayer player, HomeData home) {
            this.player = player;
            this.home = home;
            this.initialPos = player.blockPosition();
            // onServerTick decrements before testing, so the teleport fires on the 100th END-phase
            // tick after queuing.
            this.ticksRemaining = 100; // 5 Sekunden (100 Ticks)
        }
    }

    /**
     * load runs first so HOMES is filled before any tick is handled. An instance is registered
     * because onServerTick is not static.
     */
    public static void register() {
        load();
        MinecraftForge.EVENT_BUS.register(new HomeManager());
    }

    /**
     * Creates or overwrites the home under the lower-cased name, then saves. Example: a player
     * already holding homes a to e can still run this with "A", which replaces "a", but "f" is
     * refused unless they have permission level 4.
     */
    public static void setHome(ServerPlayer player, String name) {
        String key = name.toLowerCase();
        Map<String, HomeData> playerHomes = HOMES.computeIfAbsent(player.getUUID(), k -> new LinkedHashMap<>());

        // 5 Homes Grenze (gilt nicht für Operatoren/Admins)
        if (!player.hasPermissions(4) && playerHomes.size() >= 5 && !playerHomes.containsKey(key)) {
            player.sendSystemMessage(Component.literal("§cDu hast das Maximum von 5 Homes erreicht! Lösche ein Home mit §e/delhome <name>"));
            return;
        }

        // Keeps the dimension id as text, such as minecraft:overworld, so onServerTick can rebuild
        // a ResourceKey from it.
        String dim = player.level().dimension().location().toString();
        HomeData data = new HomeData(name, dim, player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());

        playerHomes.put(key, data);
        save();

        // The int casts truncate toward zero, so an x of -3.7 is shown as -3.
        player.sendSystemMessage(Component.literal("§a[Home] §fHome §e" + name + " §fwurde erfolgreich gesetzt bei: §7" + (int)player.getX() + ", " + (int)player.getY() + ", " + (int)player.getZ()));
        player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    /**
     * Removal is by lower-cased key, so "Base" deletes "base". The file is only rewritten when an
     * entry was actually removed.
     */
    public static void deleteHome(ServerPlayer player, String name) {
        String key = name.toLowerCase();
        Map<String, HomeData> playerHomes = HOMES.get(player.getUUID());

        if (playerHomes != null && playerHomes.remove(key) != null) {
            save();
            player.sendSystemMessage(Component.literal("§a[Home] §fHome §e" + name + " §fwurde gelöscht."));
        } else {
            player.sendSystemMessage(Component.literal("§cHome §e" + name + " §cnicht gefunden."));
        }
    }

    /**
     * Returns the live inner map for a known player, and the immutable empty map otherwise;
     * writing to that fallback throws UnsupportedOperationException.
     */
    public static Map<String, HomeData> getPlayerHomes(UUID uuid) {
        return HOMES.getOrDefault(uuid, Collections.emptyMap());
    }

    /**
     * Checks run in order: combat, no homes, unknown name, already queued. Only when all pass is a
     * HomeCountdown added; the teleport itself happens later in onServerTick.
     */
    public static void teleportToHome(ServerPlayer player, String name) {
        if (CombatManager.isInCombat(player.getUUID())) {
            int seconds = CombatManager.getRemainingCombatSeconds(player.getUUID());
            player.sendSystemMessage(Component.literal("§c§l✖ Du bist noch im Combat! §7(Warte noch §e" + seconds + "s§7)"));
            player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
            return;
        }

        Map<String, HomeData> playerHomes = HOMES.get(player.getUUID());
        if (playerHomes == null || playerHomes.isEmpty()) {
            player.sendSystemMessage(Component.literal("§cDu hast noch keine Homes gesetzt. Nutze §e/sethome [name]"));
            return;
        }

        String key = name.toLowerCase();
        HomeData home = playerHomes.get(key);
        if (home == null) {
            player.sendSystemMessage(Component.literal("§cHome §e" + name + " §cnicht gefunden."));
            showHomesList(player); // Zeige verfügbare Homes an
            return;
        }

        // Spieler kann nicht zweimal hintereinander den Start-Befehl tätigen
        for (HomeCountdown cd : ACTIVE_COUNTDOWNS) {
            if (cd.player.getUUID().equals(player.getUUID())) {
                player.sendSystemMessage(Component.literal("§eEin Teleport-Countdown läuft bereits..."));
                return;
            }
        }

        // Teleport-Countdown starten
        ACTIVE_COUNTDOWNS.add(new HomeCountdown(player, home));
        // The true argument puts the text in the action bar instead of chat. onServerTick
        // overwrites the same slot each second.
        player.displayClientMessage(Component.literal("§9§lTeleportation in §b§l5 §9§lSekunden... §7(Nicht bewegen)"), true);
        player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    /**
     * Sends one line per home in the inner map's iteration order. Clicking the name runs /home
     * with the stored name, and clicking the cross runs /delhome.
     */
    public static void showHomesList(ServerPlayer player) {
        Map<String, HomeData> playerHomes = HOMES.get(player.getUUID());
        if (playerHomes == null || playerHomes.isEmpty()) {
            player.sendSystemMessage(Component.literal("§cDu hast noch keine Homes gesetzt! Setze eins mit §e/sethome <name>"));
            return;
        }

        Component header = Component.literal("\n§9§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 §b§lDEINE HOMES §7(" + playerHomes.size() + ") §9§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n");
        player.sendSystemMessage(header);

        for (HomeData home : playerHomes.values()) {
            // Only the minecraft: prefix is stripped, so minecraft:the_nether shows as THE_NETHER,
            // while any other namespace stays in and is upper-cased.
            String dimName = home.dimension.replace("minecraft:", "").toUpperCase();
            String coords = (int)home.x + ", " + (int)home.y + ", " + (int)home.z;

            // Home Button (Klickbar für Teleport)
            Component homeButton = Component.literal("  §e§l\ud83d\udecf\ufe0f [" + home.name + "] ")
                    .setStyle(Style.EMPTY
                            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/home " + home.name))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("§e§lHome: §f" + home.name + "\n§7Welt: §b" + dimName + "\n§7Position: §a" + coords + "\n\n§a👉 Klicke um dich zu teleportieren!"))));

            // Lösch Button (Klickbar für Delete)
            Component delButton = Component.literal("§c[✖]")
                    .setStyle(Style.EMPTY
                            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/delhome " + home.name))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("§cKlicke um Home '" + home.name + "' zu löschen"))));

            // Starting from an empty literal keeps the coordinates and the delete button from
            // inheriting the home button's click and hover events.
            Component line = Component.literal("").append(homeButton)
                    .append(Component.literal("§7(" + dimName + ": " + coords + ") "))
                    .append(delButton);

            player.sendSystemMessage(line);
        }

        Component footer = Component.literal("\n§9§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n");
        player.sendSystemMessage(footer);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires this event at both START and END of each tick. Handling only END takes
        // exactly one tick off each countdown per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        // Iterating a synchronized list needs the list's own lock held for the whole pass. Entries
        // are removed through the iterator, which avoids ConcurrentModificationException.
        synchronized (ACTIVE_COUNTDOWNS) {
            Iterator<HomeCountdown> it = ACTIVE_COUNTDOWNS.iterator();
            while (it.hasNext()) {
                HomeCountdown cd = it.next();

                // Prüfe ob Spieler noch online ist
                if (cd.player == null || cd.player.hasDisconnected()) {
                    // Dropping disconnected players here keeps the list from holding stale
                    // ServerPlayer references.
                    it.remove();
                    continue;
                }

                // Wenn der Spieler in Kampf gerät -> Teleportation abbrechen
                if (CombatManager.isInCombat(cd.player.getUUID())) {
                    // Combat is checked again on every tick, so a hit taken mid-countdown cancels
                    // it even though teleportToHome only checked at the start.
                    cd.player.displayClientMessage(Component.literal("§c§l✖ Teleportation abgebrochen (du bist im Kampf)!"), true);
                    cd.player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
                    it.remove();
                    continue;
                }

                // Wenn der Spieler sich bewegt hat -> Abbrechen
                if (cd.player.blockPosition().distSqr(cd.initialPos) > 4.0) {
                    // Squared distance in whole blocks: moving two blocks along one axis gives 4
                    // and is tolerated, while an offset of (2, 0, 1) gives 5 and cancels.
                    cd.player.displayClientMessage(Component.literal("§c§l✖ Teleportation abgebrochen (du hast dich bewegt)!"), true);
                    cd.player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
                    it.remove();
                    continue;
                }

                // Starting from 100, the announcements fall on 80, 60, 40 and 20 (4 down to 1
                // seconds), and 0 triggers the teleport. The 5 was already shown when queuing.
                cd.ticksRemaining--;

                // Jede Sekunde Nachricht und Sound senden
                if (cd.ticksRemaining % 20 == 0) {
                    int secondsLeft = cd.ticksRemaining / 20;
                    if (secondsLeft > 0) {
                        Component timerText = Component.literal("§9§lTeleportation in §b§l" + secondsLeft + " §9§lSekunden... §7(Nicht bewegen)");
                        cd.player.displayClientMessage(timerText, true);
                        cd.player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8f, 1.2f);
                    } else {
                        // Countdown abgelaufen! Teleportieren
                        ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION, new ResourceLocation(cd.home.dimension));
                        // An unknown or unloaded dimension id gives null here, and the player is
                        // then moved to the stored coordinates in their current level.
                        ServerLevel targetLevel = cd.player.getServer().getLevel(dimKey);
                        if (targetLevel == null) targetLevel = cd.player.serverLevel();

                        cd.player.displayClientMessage(Component.literal("§a§l✨ GO! Zu Home '" + cd.home.name + "' teleportiert!"), true);
                        // Uses the HomeData object captured at queuing, so a later setHome on the
                        // same name does not change this destination.
                        cd.player.teleportTo(targetLevel, cd.home.x, cd.home.y, cd.home.z, cd.home.yaw, cd.home.pitch);
                        cd.player.playNotifySound(SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Serialises the entire HOMES map on every change, replacing the file. A failure is only
     * logged, and the in-memory data stays as it is.
     */
    private static void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(HOMES, writer);
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Homes konnten nicht gespeichert werden: ", e);
        }
    }

    /**
     * A missing file leaves HOMES as it is, and so does a file that Gson parses to null, such as
     * an empty one.
     */
    private static void load() {
        if (!FILE.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            // The TypeToken keeps the generic types, so Gson turns the outer keys back into UUIDs
            // and the values into HomeData objects.
            Type type = new TypeToken<Map<UUID, Map<String, HomeData>>>(){}.getType();
            Map<UUID, Map<String, HomeData>> loaded = GSON.fromJson(reader, type);
            if (loaded != null) {
                // This replaces the whole map only when the file parsed to non-null. If parsing
                // fails, the exception is logged, the file kept aside as .broken and the in-memory
                // homes stay as they were.
                HOMES = new ConcurrentHashMap<>(loaded);
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Homes konnten nicht geladen werden: ", e);
            GrimForgePaths.keepUnreadable(FILE);
        }
    }
}
