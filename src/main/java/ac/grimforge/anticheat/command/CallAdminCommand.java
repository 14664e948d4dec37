/*
 * Lets any player send a help call with an optional free-text reason, limited to one call per
 * player per hour. An accepted call records its time in a UUID-keyed map, which is written to a
 * JSON file at once and read back when the command is registered. The call is then broadcast to
 * everyone, sent to level 4 operators with teleport and inventory click buttons and a bell sound,
 * and forwarded to the report webhook taken from GrimConfig.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.util.GrimForgePaths;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class CallAdminCommand {

    private static final File FILE = GrimForgePaths.getFile("grimforge_calladmin.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long COOLDOWN_1H_MS = 60 * 60 * 1000L;
    /**
     * Maps a player UUID to the epoch millisecond of that player's last accepted call. The field
     * is not final because load() swaps in a new ConcurrentHashMap built from the file.
     */
    private static Map<UUID, Long> LAST_CALLS = new ConcurrentHashMap<>();

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Runs before registration, so cooldowns from earlier sessions are in place before anyone
        // can make a call.
        load(); // Beim Laden State initialisieren

        // There is no permission requirement. Without an argument the reason is the fixed default
        // text; otherwise the greedy argument takes the rest of the line, spaces included.
        dispatcher.register(Commands.literal("calladmin")
            .executes(ctx -> executeCallAdmin(ctx, "Braucht Hilfe"))
            .then(Commands.argument("grund", StringArgumentType.greedyString())
                .executes(ctx -> executeCallAdmin(ctx, StringArgumentType.getString(ctx, "grund")))
            )
        );
    }

    private static int executeCallAdmin(CommandContext<CommandSourceStack> ctx, String reason) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        // Throws a CommandSyntaxException for sources that are not players, such as the console,
        // so nothing below runs for them.
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();

        UUID uuid = player.getUUID();
        String playerName = player.getGameProfile().getName();
        long now = System.currentTimeMillis();

        // ⏳ Cooldown-Prüfung (1 Stunde)
        Long lastCall = LAST_CALLS.get(uuid);
        if (lastCall != null && (now - lastCall < COOLDOWN_1H_MS)) {
            long remainingMs = COOLDOWN_1H_MS - (now - lastCall);
            // Minutes are rounded up by adding one after integer division. With 30 min 20 s left
            // (1,820,000 ms) the result is 30 + 1 = 31, and with exactly 30 min left it also shows
            // 31.
            long minutes = remainingMs / (60 * 1000L) + 1;

            source.sendFailure(Component.literal("§c§l✖ Du kannst /calladmin nur 1x pro Stunde nutzen!\n§7Nächster Notruf möglich in: §e" + minutes + " Minuten"));
            player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
            return 0;
        }

        // Cooldown registrieren
        LAST_CALLS.put(uuid, now);
        // The timestamp is stored and saved before any message or webhook goes out, so an
        // exception later in this method still leaves the call counted. Each save rewrites the
        // whole map.
        save(); // Persistent speichern!

        // Koordinaten des Spielers erfassen
        String location = player.level().dimension().location().getPath() + " (" +
                          (int)player.getX() + ", " + (int)player.getY() + ", " + (int)player.getZ() + ")";

        // 🏆 AN ALLE SPIELER broadcasten
        Component publicMsg = Component.literal("\n§c§l[HILFE] §e§l" + playerName + " §fhat einen §c§lAdmin §fgerufen! §7(Grund: §f" + reason + "§7)\n");
        server.getPlayerList().broadcastSystemMessage(publicMsg, false);

        // 🔗 INTERAKTIVE NACHRICHT FÜR ADMINS
        Component tpButton = Component.literal("§a§l[ZU IHM TELEPORTIEREN]").setStyle(Style.EMPTY
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tp " + playerName))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("§aKlicke um dich direkt zu §e" + playerName + " §azu teleportieren")))
        );

        Component invButton = Component.literal("§e§l[INVENTAR]").setStyle(Style.EMPTY
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/inv " + playerName))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("§eKlicke um das Inventar zu prüfen")))
        );

        // location holds the dimension path and the coordinates cast to int, which truncates
        // toward zero, so X −3.7 shows as −3.
        Component adminAlert = Component.literal("  §7Ort: §b" + location + "  ").append(tpButton).append(Component.literal("  ")).append(invButton);

        // Senden und Glöckchen-Sound für alle Admins abspielen
        for (ServerPlayer admin : server.getPlayerList().getPlayers()) {
            // Only level 4 operators get the buttons and the bell, and they also receive the
            // public broadcast above.
            if (admin.hasPermissions(4)) { // Spieler mit OP-Rechten
                admin.sendSystemMessage(adminAlert);
                admin.playNotifySound(SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1f, 1f);
            }
        }

        // 🌐 WEBHOOK AUSLÖSEN
        String webhookUrl = GrimConfig.get().getReportWebhookUrl();
        // Sent whether or not any operator was online.
        DiscordWebhook.sendPlayerReport(
                webhookUrl,
                playerName,
                "ADMIN NOTRUF (/calladmin)",
                uuid.toString(),
                location,
                "Grund: " + reason
        );

        player.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.get(), SoundSource.PLAYERS, 1f, 1.8f);
        return 1;
    }

    private static void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(LAST_CALLS, writer);
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] CallAdmin Cooldowns konnten nicht gespeichert werden: ", e);
        }
    }

    private static void load() {
        // With no file yet, the map stays empty and every player can call right away.
        if (!FILE.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            Type type = new TypeToken<Map<UUID, Long>>() {}.getType();
            Map<UUID, Long> loaded = GSON.fromJson(reader, type);
            // If the file parses to null, the current map is left in place; otherwise its entries
            // are copied into a fresh concurrent map.
            if (loaded != null) {
                LAST_CALLS = new ConcurrentHashMap<>(loaded);
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] CallAdmin Cooldowns konnten nicht geladen werden: ", e);
            // If the file fails to parse, it is passed to keepUnreadable and LAST_CALLS is left
            // unchanged.
            GrimForgePaths.keepUnreadable(FILE);
        }
    }
}
