/*
 * Tracks a daily playtime allowance in seconds for each player, counts it down once per second
 * from the server tick, warns at 10, 5 and 1 minutes, and disconnects players who reach zero
 * unless they are operators or in combat. All state sits in one static UUID-keyed map that the
 * event handlers, the static API and the commands share, and the map is written to a JSON file
 * after each change, on logout and every 2400 ticks. register() must run first: it loads that
 * file, takes a last-reset date from the file's modification time, and subscribes an instance to
 * the Forge event bus. When the local date moves past that date, every stored entry is refilled to
 * the configured limit. The limit and the on/off switch are read from GrimConfig on every use, and
 * registerCommands installs the same command tree under two root names.
 */
package ac.grimforge.anticheat.helden.playtime;

import ac.grimforge.anticheat.combat.CombatManager;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.util.GrimForgePaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class PlayerTimeManager {

    /**
     * Single file shared by save() and load(); every save rewrites it whole.
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_playtime.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Record serialized per player by Gson, which needs the no-argument constructor; all fields
     * are public so Gson can fill them.
     */
    public static class PlayerData {
        public String name;
        /**
         * Drops by one per counted second and is clamped at zero by every setter, so it is never
         * negative here.
         */
        public int remainingPlaytime; // in seconds
        /**
         * Only grows, by one per counted second; dailyReset leaves it alone, so it is the lifetime
         * total.
         */
        public int totalPlaytime; // in seconds
        public boolean isPaused;
        /**
         * Each flag, once set, blocks its warning until resetNotificationFlags sees the time back
         * above that threshold.
         */
        public boolean notified10min;
        public boolean notified5min;
        public boolean notified1min;

        public PlayerData() {}

        public PlayerData(String name, int remainingPlaytime, int totalPlaytime) {
            this.name = name;
            this.remainingPlaytime = remainingPlaytime;
            this.totalPlaytime = totalPlaytime;
            this.isPaused = false;
            this.notified10min = false;
            this.notified5min = false;
            this.notified1min = false;
        }
    }

    /**
     * Concurrent map, so command, tick and login code can touch it without extra locking; nothing
     * in this class removes an entry, so players who have left stay in it and in the file.
     */
    private static final Map<UUID, PlayerData> PLAYER_DATA_MAP = new ConcurrentHashMap<>();
    private static int maxPlaytimePerDay = 5 * 3600; // Default 5 hours in seconds
    private static boolean timeLimitEnabled = true;
    private static boolean dailyResetEnabled = true;
    /**
     * Starts as today; load() replaces it with the file's date, so a restart on a later day still
     * triggers the tick's reset check.
     */
    private static LocalDate lastResetDate = LocalDate.now();
    /**
     * Counts END-phase ticks; the per-second and every-5-seconds checks below test it with modulo.
     */
    private static int tickCounter = 0;

    public static void register() {
        load();
        MinecraftForge.EVENT_BUS.register(new PlayerTimeManager());
    }

    public static int getMaxPlaytimePerDay() {
        // Config stores whole minutes, so 300 minutes gives 18000 seconds.
        return GrimConfig.get().getDefaultDailyPlaytimeMinutes() * 60;
    }

    public static void setMaxPlaytimePerDay(int seconds) {
        maxPlaytimePerDay = seconds;
        // Only whole minutes survive, with a floor of one: 150 seconds becomes 2 minutes (120 s),
        // and 30 seconds becomes 1 minute.
        GrimConfig.get().setDefaultDailyPlaytimeMinutes(Math.max(1, seconds / 60));
    }

    public static boolean isTimeLimitEnabled() {
        return GrimConfig.get().isPlaytimeEnabled();
    }

    public static void setTimeLimitEnabled(boolean enabled) {
        GrimConfig.get().setPlaytimeEnabled(enabled);
    }

    /**
     * The name is only stored when the entry is created; an existing entry keeps its old name,
     * which the login handler then overwrites.
     */
    public static PlayerData getPlayerData(UUID uuid, String name) {
        // A new entry starts with the configured limit from getMaxPlaytimePerDay().
        return PLAYER_DATA_MAP.computeIfAbsent(uuid, k -> new PlayerData(name, getMaxPlaytimePerDay(), 0));
    }

    public static int getRemainingPlaytime(UUID uuid) {
        PlayerData data = PLAYER_DATA_MAP.get(uuid);
        // A UUID with no entry reports the full configured limit, the same value a new entry would
        // start with, but no entry is created.
        return data != null ? data.remainingPlaytime : getMaxPlaytimePerDay();
    }

    /**
     * Like the other adjusters below, this does nothing for a UUID with no entry; an online player
     * normally has one from the login handler or the next tick. The result is clamped at zero, so
     * a negative argument cannot push the time below zero.
     */
    public static void addPlaytime(UUID uuid, int seconds) {
        PlayerData data = PLAYER_DATA_MAP.get(uuid);
        if (data != null) {
            data.remainingPlaytime = Math.max(0, data.remainingPlaytime + seconds);
            resetNotificationFlags(data);
            save();
        }
    }

    /**
     * The flags are left as they are because lowering the time never moves it back above a warning
     * threshold.
     */
    public static void removePlaytime(UUID uuid, int seconds) {
        PlayerData data = PLAYER_DATA_MAP.get(uuid);
        if (data != null) {
            data.remainingPlaytime = Math.max(0, data.remainingPlaytime - seconds);
            save();
        }
    }

    public static void setPlaytime(UUID uuid, int seconds) {
        PlayerData data = PLAYER_DATA_MAP.get(uuid);
        if (data != null) {
            // Any negative value becomes zero, and the next counted second then treats the player
            // as out of time.
            data.remainingPlaytime = Math.max(0, seconds);
            resetNotificationFlags(data);
            save();
        }
    }

    public static void pausePlaytime(UUID uuid, boolean pause) {
        PlayerData data = PLAYER_DATA_MAP.get(uuid);
        if (data != null) {
            data.isPaused = pause;
            save();
        }
    }

    private static void resetNotificationFlags(PlayerData data) {
        // Only thresholds the new time is above are cleared: at 400 s left, notified10min stays
        // set while the 5- and 1-minute flags clear, so the 10-minute warning is not repeated.
        if (data.remainingPlaytime > 600) data.notified10min = false;
        if (data.remainingPlaytime > 300) data.notified5min = false;
        if (data.remainingPlaytime > 60) data.notified1min = false;
    }

    /**
     * Refills every stored player, online or not. Moving lastResetDate to today stops the tick
     * check from repeating the reset until the date changes again.
     */
    public static void dailyReset() {
        for (PlayerData data : PLAYER_DATA_MAP.values()) {
            data.remainingPlaytime = getMaxPlaytimePerDay();
            resetNotificationFlags(data);
        }
        lastResetDate = LocalDate.now();
        save();
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled; anything else returns before an entry is created.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        PlayerData data = getPlayerData(player.getUUID(), player.getGameProfile().getName());
        // Refreshes the name on every login, because getPlayerData keeps the old name for an
        // existing entry.
        data.name = player.getGameProfile().getName();

        // A player is blocked at login only when the limit is on and nothing is left; a paused
        // player with zero time is still kicked here.
        if (isTimeLimitEnabled() && data.remainingPlaytime <= 0) {
            if (!player.hasPermissions(4)) { // Operators bypass the limit
                player.connection.disconnect(Component.literal("§c[Hero Attack]\n\n§fDeine tägliche Spielzeit ist abgelaufen!\n§7Komm morgen nach dem Reset wieder."));
                return;
            }
        }

        // Whole hours and leftover minutes, with seconds dropped: 5430 s shows as 1h 30m.
        int hours = data.remainingPlaytime / 3600;
        int mins = (data.remainingPlaytime % 3600) / 60;
        player.sendSystemMessage(Component.literal("§6[Hero Attack] §fVerbleibende Spielzeit für heute: §b" + hours + "h " + mins + "m §7(Tippe §e/spielzeit§7)"));
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Saves the whole map, not only the player who left.
            save();
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires the server tick in START and END phases; counting only END keeps one
        // increment per tick, so 20 increments are one second.
        if (event.phase != TickEvent.Phase.END) return;

        tickCounter++;

        // Check once per second (20 ticks)
        if (tickCounter % 20 == 0) {
            // Check for daily reset
            if (dailyResetEnabled && !LocalDate.now().equals(lastResetDate)) {
                // Runs before the countdown, so on the first check of a new day players are
                // refilled before anyone is charged or kicked.
                dailyReset();
            }

            MinecraftServer server = event.getServer();
            // Returning here also skips the auto-save check for this tick; the >= test below still
            // catches it on a later tick.
            if (server == null) return;

            List<ServerPlayer> players = server.getPlayerList().getPlayers();

            for (ServerPlayer player : players) {
                if (player == null || player.hasDisconnected()) continue;

                // Creates an entry if a player somehow lacks one, so everyone online is counted.
                PlayerData data = getPlayerData(player.getUUID(), player.getGameProfile().getName());

                // A skipped player has neither time taken off nor added to the total, so disabling
                // the limit also stops total playtime counting.
                if (!isTimeLimitEnabled() || data.isPaused || player.isSpectator()) {
                    continue;
                }

                // Trigger kick if time runs out (but delay if in combat!)
                if (data.remainingPlaytime > 0) {
                    // Reaching zero here does not kick at once; the else branch handles it on the
                    // next counted second.
                    data.remainingPlaytime--;
                    data.totalPlaytime++;
                    checkAndSendWarnings(player, data);
                } else {
                    // Time is up! Check combat; OPs are exempt from the kick
                    if (!CombatManager.isInCombat(player.getUUID()) && !player.hasPermissions(4)) {
                        // The check runs again every second, so a player in combat is disconnected
                        // on the first second after CombatManager no longer reports combat.
                        player.connection.disconnect(Component.literal("§c[Hero Attack]\n\n§fDeine tägliche Spielzeit ist abgelaufen!\n§7Komm morgen wieder."));
                    } else {
                        // Player in combat, reminder every 5 seconds; an OP is never disconnected
                        if (tickCounter % 100 == 0 && !player.hasPermissions(4)) {
                            // Every fifth counted second, because 100 ticks is five 20-tick
                            // checks.
                            player.sendSystemMessage(Component.literal("§c[Hero Attack] Deine Spielzeit ist abgelaufen! Nach dem Kampf wirst du getrennt."));
                        }
                    }
                }
            }
        }

        // Auto-save every 2 minutes
        if (tickCounter >= 2400) {
            // 2400 is a multiple of both 20 and 100, so resetting here does not shift the
            // per-second or 5-second schedule, and the counter stays small.
            tickCounter = 0;
            save();
        }
    }

    /**
     * Sends at most one warning per call, so if several thresholds are crossed at once, each
     * remaining warning arrives on a later second. A warning is skipped once the time left is at
     * or below the next lower threshold, so 4 minutes left never shows the 10-minute warning.
     */
    private static void checkAndSendWarnings(ServerPlayer player, PlayerData data) {
        if (data.remainingPlaytime <= 600 && data.remainingPlaytime > 300 && !data.notified10min) {
            player.sendSystemMessage(Component.literal("§c[Hero Attack] §eAchtung: §fDu hast nur noch §c10 Minuten §fSpielzeit für heute!"));
            player.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
            data.notified10min = true;
        } else if (data.remainingPlaytime <= 300 && data.remainingPlaytime > 60 && !data.notified5min) {
            player.sendSystemMessage(Component.literal("§c[Hero Attack] §eAchtung: §fDu hast nur noch §c5 Minuten §fSpielzeit!"));
            player.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.2F);
            data.notified5min = true;
        } else if (data.remainingPlaytime <= 60 && !data.notified1min) {
            player.sendSystemMessage(Component.literal("§4§l[Hero Attack] §cLetzte Minute! §fDu wirst in §e60 Sekunden §fvom Server getrennt!"));
            player.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.5F);
            data.notified1min = true;
        }
    }

    /**
     * Installs the same tree under two roots. Only the bare root, which shows the caller's own
     * time, is open to everyone; each subcommand needs permission level 4. Minute arguments are
     * limited to 1–1440, except set, which allows 0.
     */
    public static void registerCommands(com.mojang.brigadier.CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("spielzeit")
                .executes(PlayerTimeManager::executeShowSelf)
                .then(Commands.literal("check")
                        .requires(s -> s.hasPermission(4))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(PlayerTimeManager::executeCheckOther)))
                .then(Commands.literal("add")
                        .requires(s -> s.hasPermission(4))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("minutes", IntegerArgumentType.integer(1, 1440))
                                        .executes(ctx -> executeAddMinutes(ctx, EntityArgument.getPlayer(ctx, "player"), IntegerArgumentType.getInteger(ctx, "minutes"))))))
                .then(Commands.literal("remove")
                        .requires(s -> s.hasPermission(4))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("minutes", IntegerArgumentType.integer(1, 1440))
                                        .executes(ctx -> executeRemoveMinutes(ctx, EntityArgument.getPlayer(ctx, "player"), IntegerArgumentType.getInteger(ctx, "minutes"))))))
                .then(Commands.literal("set")
                        .requires(s -> s.hasPermission(4))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("minutes", IntegerArgumentType.integer(0, 1440))
                                        .executes(ctx -> executeSetMinutes(ctx, EntityArgument.getPlayer(ctx, "player"), IntegerArgumentType.getInteger(ctx, "minutes"))))))
                .then(Commands.literal("pause")
                        .requires(s -> s.hasPermission(4))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("paused", BoolArgumentType.bool())
                                        .executes(ctx -> executePause(ctx, EntityArgument.getPlayer(ctx, "player"), BoolArgumentType.getBool(ctx, "paused"))))))
                .then(Commands.literal("toggle")
                        .requires(s -> s.hasPermission(4))
                        .executes(PlayerTimeManager::executeToggle))
                .then(Commands.literal("reset")
                        .requires(s -> s.hasPermission(4))
                        .executes(PlayerTimeManager::executeResetAll)));

        // English alias
        dispatcher.register(Commands.literal("playtime")
                .executes(PlayerTimeManager::executeShowSelf)
                .then(Commands.literal("check")
                        .requires(s -> s.hasPermission(4))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(PlayerTimeManager::executeCheckOther)))
                .then(Commands.literal("add")
                        .requires(s -> s.hasPermission(4))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("minutes", IntegerArgumentType.integer(1, 1440))
                                        .executes(ctx -> executeAddMinutes(ctx, EntityArgument.getPlayer(ctx, "player"), IntegerArgumentType.getInteger(ctx, "minutes"))))))
                .then(Commands.literal("remove")
                        .requires(s -> s.hasPermission(4))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("minutes", IntegerArgumentType.integer(1, 1440))
                                        .executes(ctx -> executeRemoveMinutes(ctx, EntityArgument.getPlayer(ctx, "player"), IntegerArgumentType.getInteger(ctx, "minutes"))))))
                .then(Commands.literal("set")
                        .requires(s -> s.hasPermission(4))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("minutes", IntegerArgumentType.integer(0, 1440))
                                        .executes(ctx -> executeSetMinutes(ctx, EntityArgument.getPlayer(ctx, "player"), IntegerArgumentType.getInteger(ctx, "minutes"))))))
                .then(Commands.literal("pause")
                        .requires(s -> s.hasPermission(4))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("paused", BoolArgumentType.bool())
                                        .executes(ctx -> executePause(ctx, EntityArgument.getPlayer(ctx, "player"), BoolArgumentType.getBool(ctx, "paused"))))))
                .then(Commands.literal("toggle")
                        .requires(s -> s.hasPermission(4))
                        .executes(PlayerTimeManager::executeToggle))
                .then(Commands.literal("reset")
                        .requires(s -> s.hasPermission(4))
                        .executes(PlayerTimeManager::executeResetAll)));
    }

    private static int executeShowSelf(CommandContext<CommandSourceStack> ctx) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Throws for a non-player source such as the console, and Brigadier reports that as a
        // command failure.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        PlayerData data = getPlayerData(player.getUUID(), player.getGameProfile().getName());
        
        // Example: 3725 s gives 1h 2m 5s.
        int remHours = data.remainingPlaytime / 3600;
        int remMins = (data.remainingPlaytime % 3600) / 60;
        int remSecs = data.remainingPlaytime % 60;

        int totHours = data.totalPlaytime / 3600;
        int totMins = (data.totalPlaytime % 3600) / 60;

        // Status order matters: Paused is shown even when the limit is off, and Active or Disabled
        // is shown only for an unpaused player.
        player.sendSystemMessage(Component.literal("§6§l━━━━━━━━━━━━━ §e§lDEINE SPIELZEIT §6§l━━━━━━━━━━━━━\n" +
                "§fVerbleibende Spielzeit heute: §b" + remHours + "h " + remMins + "m " + remSecs + "s\n" +
                "§fGesamte Spielzeit auf dem Server: §e" + totHours + "h " + totMins + "m\n" +
                "§fStatus: " + (data.isPaused ? "§ePausiert" : (isTimeLimitEnabled() ? "§aAktiv" : "§7Deaktiviert")) + "\n" +
                "§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));
        return 1;
    }

    private static int executeCheckOther(CommandContext<CommandSourceStack> ctx) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // The target must be online, because EntityArgument.player() resolves only connected
        // players; an entry is created if missing.
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        PlayerData data = getPlayerData(target.getUUID(), target.getGameProfile().getName());
        int remHours = data.remainingPlaytime / 3600;
        int remMins = (data.remainingPlaytime % 3600) / 60;
        int remSecs = data.remainingPlaytime % 60;

        ctx.getSource().sendSuccess(() -> Component.literal("§6[Hero Attack] §e" + target.getGameProfile().getName() + " §fhat noch §b" + remHours + "h " + remMins + "m " + remSecs + "s §fSpielzeit für heute. (Gesamt: §e" + (data.totalPlaytime / 3600) + "h " + ((data.totalPlaytime % 3600) / 60) + "m§f)"), false);
        return 1;
    }

    private static int executeAddMinutes(CommandContext<CommandSourceStack> ctx, ServerPlayer target, int minutes) {
        // Minutes become seconds here, so the largest argument, 1440, adds 86400 s, one full day.
        addPlaytime(target.getUUID(), minutes * 60);
        ctx.getSource().sendSuccess(() -> Component.literal("§a[Hero Attack] §b+" + minutes + " Minuten §fzu §e" + target.getGameProfile().getName() + " §fhinzugefügt."), true);
        target.sendSystemMessage(Component.literal("§a[Hero Attack] Du hast §b+" + minutes + " Minuten Spielzeit §ferhalten!"));
        return 1;
    }

    private static int executeRemoveMinutes(CommandContext<CommandSourceStack> ctx, ServerPlayer target, int minutes) {
        // Confirmation messages are sent even if the target had no entry and nothing changed.
        removePlaytime(target.getUUID(), minutes * 60);
        ctx.getSource().sendSuccess(() -> Component.literal("§a[Hero Attack] §c-" + minutes + " Minuten §fvon §e" + target.getGameProfile().getName() + " §fabgezogen."), true);
        target.sendSystemMessage(Component.literal("§c[Hero Attack] Dir wurden §c-" + minutes + " Minuten Spielzeit §fabgezogen."));
        return 1;
    }

    private static int executeSetMinutes(CommandContext<CommandSourceStack> ctx, ServerPlayer target, int minutes) {
        // Setting 0 makes the target out of time; the next counted second disconnects them unless
        // they are an operator or in combat.
        setPlaytime(target.getUUID(), minutes * 60);
        ctx.getSource().sendSuccess(() -> Component.literal("§a[Hero Attack] Spielzeit von §e" + target.getGameProfile().getName() + " §fauf §b" + minutes + " Minuten §fgesetzt."), true);
        target.sendSystemMessage(Component.literal("§a[Hero Attack] Deine Spielzeit wurde auf §b" + minutes + " Minuten §fgesetzt!"));
        return 1;
    }

    private static int executePause(CommandContext<CommandSourceStack> ctx, ServerPlayer target, boolean pause) {
        // Only this player's flag changes; the global switch is handled by toggle.
        pausePlaytime(target.getUUID(), pause);
        String status = pause ? "§epausiert" : "§afortgesetzt";
        ctx.getSource().sendSuccess(() -> Component.literal("§a[Hero Attack] Spielzeit-Timer von §e" + target.getGameProfile().getName() + " §fwurde " + status + "§f."), true);
        target.sendSystemMessage(Component.literal("§6[Hero Attack] Dein Spielzeit-Timer wurde " + status + "§6."));
        return 1;
    }

    private static int executeToggle(CommandContext<CommandSourceStack> ctx) {
        // Reads the current config value and writes its inverse, so two toggles in a row restore
        // the original state.
        boolean newState = !isTimeLimitEnabled();
        setTimeLimitEnabled(newState);
        String status = newState ? "§aaktiviert" : "§cdeaktiviert";
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Hero Attack] Tägliches Spielzeitlimit wurde " + status + " §7(dauerhaft gespeichert)§6."), true);
        return 1;
    }

    private static int executeResetAll(CommandContext<CommandSourceStack> ctx) {
        // Refills everyone at once regardless of the date and marks today as reset, so the
        // automatic reset skips today.
        dailyReset();
        ctx.getSource().sendSuccess(() -> Component.literal("§a[Hero Attack] Tägliche Spielzeit für alle Spieler wurde zurückgesetzt!"), true);
        return 1;
    }

    private static void save() {
        // Opening the stream truncates the file before Gson writes, and any exception is
        // swallowed, so a failed save leaves no error behind.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(PLAYER_DATA_MAP, w);
        } catch (Exception ignored) {}
    }

    private static void load() {
        // With no file the map stays empty and lastResetDate keeps today's date from class
        // loading.
        if (!FILE.exists()) return;
        // The file is saved at least every 2 minutes while the server runs, so its date is the
        // last day the server ran; a start on a later day still gets that day's reset.
        lastResetDate = LocalDate.ofInstant(java.time.Instant.ofEpochMilli(FILE.lastModified()), java.time.ZoneId.systemDefault());
        try (Reader r = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            Type type = new TypeToken<Map<UUID, PlayerData>>(){}.getType();
            // Gson returns null for an empty file. In that case, and on any parse error, the
            // in-memory map stays as it was; an unreadable file is kept aside as .broken.
            Map<UUID, PlayerData> loaded = GSON.fromJson(r, type);
            if (loaded != null) {
                // Replaces the map's contents rather than merging, so entries already in memory
                // are dropped.
                PLAYER_DATA_MAP.clear();
                PLAYER_DATA_MAP.putAll(loaded);
            }
        } catch (Exception e) {
            GrimForgePaths.keepUnreadable(FILE);
        }
    }
}
