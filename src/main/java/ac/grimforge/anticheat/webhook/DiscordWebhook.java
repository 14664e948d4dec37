/*
 * Each public method builds one embed through embed() and field(); post() wraps it in a body with
 * the fixed username, turns it into JSON and queues it; postNow() later sends it on the webhook
 * thread through the shared HttpClient from client(). send, sendFakeStashAlert and
 * sendPlayerReport take the URL from their caller. sendLivesLog and sendCommandsOverview read
 * theirs from GrimConfig inside their own try block, so a failing config read is logged like a
 * failing send. The lazily built client is the only mutable state.
 */
package ac.grimforge.anticheat.webhook;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.helden.LivesManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts Discord webhook messages (one embed each). Every send runs on a single daemon thread, so
 * the server thread never waits for Discord and messages leave in the order they were sent. No
 * method throws; an empty URL sends nothing, and any failure is only logged.
 */
public class DiscordWebhook {

    /**
     * Used only in post(), on whichever thread calls it; a Gson instance can be shared between
     * threads.
     */
    private static final Gson GSON = new Gson();
    /**
     * Shown by Discord as the sender's name and also sent as the User-Agent header.
     */
    private static final String USERNAME = "GrimForge AntiCheat";

    // Embed colours (RGB as int)
    private static final int COLOR_ALERT = 0xE67E22;
    private static final int COLOR_STASH = 0xF1C40F;
    private static final int COLOR_REPORT = 0xE74C3C;
    private static final int COLOR_LIVES = 0x2ECC71;
    private static final int COLOR_OVERVIEW = 0x3498DB;

    /**
     * The commands registered in AntiCheatMod.onRegisterCommands, each with a short German
     * description.
     */
    private static final List<String[]> COMMANDS = List.of(
            new String[]{"/playerinfo", "Mods und Resourcepacks eines Spielers (OP 4)"},
            new String[]{"/fakestash", "Fake-Stash (Honeypot) setzen (OP 4)"},
            new String[]{"/unban", "Spieler entbannen (OP 4)"},
            new String[]{"/invsee, /inv, /ecsee, /enderchest, /ec", "Inventar/Endertruhe ansehen (OP 4)"},
            new String[]{"/report", "Spieler melden"},
            new String[]{"/rank, /rang", "Ränge verwalten (OP 4)"},
            new String[]{"/calladmin", "Admin rufen (1x pro Stunde)"},
            new String[]{"/duel, /accept", "Spieler zum Duell herausfordern, Anfrage annehmen"},
            new String[]{"/tpa, /deny", "Teleport-Anfrage senden oder ablehnen"},
            new String[]{"/vanish, /vtp", "Vanish und Teleport-Menü (OP 4)"},
            new String[]{"/setevent, /event", "Event-Kompass und Wellen-Event (OP 4)"},
            new String[]{"/grimconfig", "Konfiguration neu laden und setzen (OP 4)"},
            new String[]{"/antixray", "Anti-Xray-Einstellungen (OP 2)"},
            new String[]{"/airdrop", "Airdrop spawnen (OP 4)"},
            new String[]{"/lives, /leben", "Eigene Leben anzeigen"},
            new String[]{"/setlives, /addlives, /revive, /wiederbeleben, /givelifesaver", "Leben verwalten (OP 4)"},
            new String[]{"/playtime, /spielzeit", "Spielzeit anzeigen und verwalten"},
            new String[]{"/itemblocker", "Items sperren (OP 2)"},
            new String[]{"/safezone", "Safezones verwalten (OP 2)"},
            new String[]{"/combat", "Kampfmodus an/aus, Combat-Tag (OP 2)"},
            new String[]{"/pvptime", "PvP-Zeit an/aus (OP 2)"},
            new String[]{"/grim control, /control, /controlmob, /puppet", "Spieler/Mob steuern (OP 4)"},
            new String[]{"/clan, /clans", "Clans"},
            new String[]{"/sethome, /home, /homes, /delhome", "Homes setzen, nutzen und löschen"}
    );

    /**
     * Tasks run one at a time in the order execute() received them, so a slow request holds back
     * every later one. As a daemon thread it does not keep the JVM alive at shutdown.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GrimForge-Webhook");
        t.setDaemon(true);
        return t;
    });

    /**
     * Not volatile and not locked: only client() touches it, and only postNow calls client(), on
     * the one webhook thread.
     */
    private static HttpClient client;

    /** General anti-cheat alert: the message as description, the player as a field. */
    public static void send(String url, String playerName, String message) {
        // A null message becomes an empty description in embed(); a null or empty player name
        // shows as "-".
        JsonObject embed = embed("⚠️ AntiCheat-Meldung", message, COLOR_ALERT);
        JsonArray fields = new JsonArray();
        fields.add(field("Spieler", playerName, true));
        embed.add("fields", fields);
        post(url, embed);
    }

    /** A player broke a fake-stash honeypot block. */
    public static void sendFakeStashAlert(String url, String playerName, String location) {
        // The double asterisks make the name bold in Discord's markdown.
        JsonObject embed = embed("🪤 Fake-Stash ausgelöst!",
                "**" + playerName + "** hat einen Fake-Stash (Honeypot) abgebaut.", COLOR_STASH);
        JsonArray fields = new JsonArray();
        fields.add(field("Spieler", playerName, true));
        fields.add(field("Position", location, true));
        embed.add("fields", fields);
        post(url, embed);
    }

    /** A player report or admin call; the title names the kind of report. */
    public static void sendPlayerReport(String url, String playerName, String title, String uuid, String location, String details) {
        JsonObject embed = embed("🚨 " + title, details, COLOR_REPORT);
        JsonArray fields = new JsonArray();
        fields.add(field("Spieler", playerName, true));
        fields.add(field("UUID", uuid, true));
        // Not inline, so the location takes a full row, while Spieler and UUID share the row above
        // it.
        fields.add(field("Ort", location, false));
        embed.add("fields", fields);
        post(url, embed);
    }

    /** Logs an admin's change to a player's lives, to the general webhook URL. */
    public static void sendLivesLog(String adminName, String targetName, String command, String details, int lives) {
        // Also catches anything thrown by GrimConfig.get() or while building the fields, so a
        // lives change never fails because of the webhook.
        try {
            JsonObject embed = embed("❤️ Leben geändert", details, COLOR_LIVES);
            JsonArray fields = new JsonArray();
            fields.add(field("Admin", adminName, true));
            fields.add(field("Spieler", targetName, true));
            fields.add(field("Befehl", command, true));
            // For example lives 2 shows as "2/" followed by MAX_LIVES.
            fields.add(field("Leben", lives + "/" + LivesManager.MAX_LIVES, true));
            embed.add("fields", fields);
            post(GrimConfig.get().getWebhookUrl(), embed);
        } catch (Throwable t) {
            AntiCheatMod.LOGGER.warn("[GrimForge] Webhook konnte nicht gesendet werden: {}", t.toString());
        }
    }

    /** Posts the list of the mod's commands to the command-overview webhook URL. */
    public static void sendCommandsOverview() {
        try {
            StringBuilder sb = new StringBuilder();
            for (String[] cmd : COMMANDS) {
                sb.append("**").append(cmd[0]).append("** – ").append(cmd[1]).append('\n');
            }
            // trim() drops the last newline. A blank overview URL makes post() return, so the list
            // is built but not sent.
            post(GrimConfig.get().getCommandOverviewWebhookUrl(),
                    embed("📜 GrimForge Befehlsübersicht", sb.toString().trim(), COLOR_OVERVIEW));
        } catch (Throwable t) {
            AntiCheatMod.LOGGER.warn("[GrimForge] Webhook konnte nicht gesendet werden: {}", t.toString());
        }
    }

    private static JsonObject embed(String title, String description, int color) {
        JsonObject embed = new JsonObject();
        embed.addProperty("title", title);
        // Null becomes an empty string so the property is always present.
        embed.addProperty("description", description == null ? "" : description);
        embed.addProperty("color", color);
        return embed;
    }

    private static JsonObject field(String name, String value, boolean inline) {
        JsonObject field = new JsonObject();
        field.addProperty("name", name);
        // Discord rejects empty field values.
        field.addProperty("value", value == null || value.isEmpty() ? "-" : value);
        // Inline fields sit next to each other in the embed; non-inline ones take their own row.
        field.addProperty("inline", inline);
        return field;
    }

    /**
     * Builds the body on the caller's thread and hands the POST to the webhook thread. An empty URL
     * means the webhook is disabled.
     */
    private static void post(String url, JsonObject embed) {
        // Returns before any JSON is built and logs nothing.
        if (url == null || url.isBlank()) return;
        try {
            JsonObject body = new JsonObject();
            body.addProperty("username", USERNAME);
            JsonArray embeds = new JsonArray();
            embeds.add(embed);
            body.add("embeds", embeds);
            // The body is serialized before queuing, so the worker receives a finished string
            // rather than the JsonObject.
            String json = GSON.toJson(body);
            // The URL is trimmed here, so spaces around it in the config do not break URI.create.
            // If the executor refuses the task, the exception is caught below and logged.
            EXECUTOR.execute(() -> postNow(url.trim(), json));
        } catch (Throwable t) {
            AntiCheatMod.LOGGER.warn("[GrimForge] Webhook konnte nicht gesendet werden: {}", t.toString());
        }
    }

    private static void postNow(String url, String json) {
        try {
            // A malformed URL makes URI.create throw IllegalArgumentException, which the catch
            // below logs.
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json; charset=utf-8")
                    .header("User-Agent", USERNAME)
                    .POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8))
                    .build();
            // Blocks the webhook thread; the 10-second connect and request timeouts bound how long
            // one send can delay the queue.
            HttpResponse<String> response = client().send(request, HttpResponse.BodyHandlers.ofString());
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, 429 gives 4 and
            // is logged with Discord's response body.
            if (response.statusCode() / 100 != 2) {
                AntiCheatMod.LOGGER.warn("[GrimForge] Webhook antwortete mit HTTP {}: {}", response.statusCode(), response.body());
            }
        } catch (Throwable t) {
            AntiCheatMod.LOGGER.warn("[GrimForge] Webhook konnte nicht gesendet werden: {}", t.toString());
        }
    }

    /** Created on first use, on the webhook thread only. */
    private static HttpClient client() {
        // The unlocked null check holds only because this runs on the single webhook thread. The
        // client is pinned to HTTP/1.1.
        if (client == null) {
            client = HttpClient.newBuilder()
                    .version(HttpClient.Version.HTTP_1_1)
                    .connectTimeout(Duration.ofSeconds(10))
                    .build();
        }
        return client;
    }
}
