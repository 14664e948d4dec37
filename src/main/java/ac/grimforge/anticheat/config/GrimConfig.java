/*
 * Holds the mod's settings as one shared object, which Gson maps to and from a pretty-printed
 * UTF-8 JSON file. load(File) must run first: it remembers the file and fills the object from it,
 * with keys missing from the JSON keeping their initializer values. It then writes the object
 * back, and on a parse error it falls back to defaults and returns false. Every setter changes one
 * field and then rewrites the whole file through save(), which first pulls the two whitelist lists
 * from disk when the in-memory copies are null or empty. Most getters replace null or non-positive
 * values with built-in fallbacks, so a hand-edited file still yields usable values.
 */
package ac.grimforge.anticheat.config;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.util.GrimForgePaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * GRIMFORGE Konfiguration
 *
 * Enthält alle konfigurierbaren Werte des AntiCheat-Mods.
 */
public class GrimConfig {

    /**
     * Static, so Gson neither writes nor reads it; get() creates it lazily and load() replaces it,
     * and save() always serializes whichever object it holds at that moment.
     */
    private static GrimConfig INSTANCE;
    /**
     * Only load() sets this; while it is null, save() and reload() do nothing, so settings changed
     * before load() exist only in memory.
     */
    private static File CONFIG_FILE;

    // ========== SERVER CONFIG ==========
    private String serverName = "Hero Attack";
    /**
     * The leading § codes are Minecraft formatting codes, and the trailing §r resets them, so text
     * appended after the prefix starts unstyled.
     */
    private String serverPrefix = "§6§l[Hero Attack]§r ";
    private String antiCheatPrefix = "§c§l[GrimForge AntiCheat]§r ";
    private String safeZonePrefix = "§a§l[SafeZone]§r ";

    // ========== DISCORD / WEBHOOKS ==========
    private String webhookUrl = "https://discord.com/api/webhooks/WEBHOOK_ID/WEBHOOK_TOKEN"; // Allgemeine Webhook-URL
    private String reportWebhookUrl = "https://discord.com/api/webhooks/REPORT_WEBHOOK_ID/REPORT_WEBHOOK_TOKEN"; // Reports
    private String commandOverviewWebhookUrl = "https://discord.com/api/webhooks/OVERVIEW_WEBHOOK_ID/OVERVIEW_WEBHOOK_TOKEN"; // Command Overview Embed

    // ========== COMBAT ==========
    private boolean combatEnabled = true;
    private int combatDurationSeconds = 30;
    private int combatMaxDurationSeconds = 320;

    // ========== RESOURCE MANAGER ==========
    private int maxMobsPerChunk = 5;
    private int friendlySpawnMultiplier = 100;   // % Mobs von friendly Mods
    private int creatureSpawnMultiplier = 100;   // % Tiere
    /**
     * The getter treats 0 or a negative value as unset and returns 120, not this 300.
     */
    private int defaultDailyPlaytimeMinutes = 300;  // Default-Limit für neue Spieler

    private boolean playtimeEnabled = true;      // /playtime: Playtime-System aktiv?
    private int maxClanMembers = 5;              // Max Spieler pro Clan
    private boolean endzoneActive = false;       // /pvptime: EndZone aktiv?

    // ========== MOD-VERSION ==========
    private String requiredModVersion = "1.0.1"; // Erforderliche Client-Mod-Version (Major.Minor.Patch)
    private String modDownloadUrl = "http://203.0.113.10:3000/helden2"; // Download-URL für den Mod

    // ========== MOD ERKENNUNG ==========
    private List<String> whitelistedModIds = new ArrayList<>(List.of(
            "grimforge", "forge", "minecraft", "fml", "mcp",
            "admanticheat", "anticheat",
            "nocheatplus", "spartan", "vulcan", "matrix", "grim",
            "optifine", "sodium", "rubidium", "embeddium", "oculus", "iris"
    ));

    /**
     * save() restores only this list and whitelistedModIds from disk; it writes the banned lists
     * exactly as they stand in memory.
     */
    private List<String> whitelistedResourcePacks = new ArrayList<>(List.of(
            "fullbright", "gamma", "default", "mod resources",
            "high contrast", "programmer art", "black icons", "classic icons",
            "white icons"
    ));

    /**
     * Copied into an ArrayList so the default can be changed in place through its getter; a bare
     * List.of would throw on add or remove.
     */
    private List<String> bannedModIds = new ArrayList<>(List.of(
            "xray", "xraymod", "xray_mod", "advancedxray", "advanced_xray",
            "xrayultimate", "xray-ultimate", "xray_ultimate",
            "cheatutils", "cheat_utils", "cheat-utils", "cheatutility",
            "cheatutilities", "cheatutil", "zergatul-cheatutils",
            "dd", "doomsday", "doomsdayclient", "doomsday-client", "doomsday_client",
            "meteor-client", "meteor", "meteorclient",
            "fdp", "fdpclient", "fdp-client",
            "wurst", "wurstclient",
            "aristois", "impact", "impactclient",
            "liquidbounce", "liquid-bounce",
            "killauraclient", "hackclient", "hack-client",
            "nodus", "wolfram", "sigma", "sigmaclient",
            "inertia", "inertiaclient", "future", "futureclient",
            "rusherhack", "cavefinder", "ore_finder", "orefinder",
            "baritone", "freecam", "freelook"
    ));

    private List<String> bannedModNamePatterns = new ArrayList<>(List.of(
            "xray", "x-ray", "x_ray",
            "cheatutil", "cheat_util", "cheat-util",
            "cheatutils", "cheat_utils", "cheat-utils",
            "doomsday", "orefinder", "ore_finder", "cavefinder",
            "cave_finder", "wallhack", "meteor", "fdpclient",
            "wurst", "aristois", "liquidbounce", "killaura",
            "nodus", "wolfram", "sigma", "inertia",
            "futureclient", "rusherhack", "freecam", "freelook"
    ));

    private List<String> bannedResourcePackPatterns = new ArrayList<>(List.of(
            "xray", "x-ray", "x_ray",
            "xray_ultimate", "xray ultimate", "xray-ultimate",
            "ore finder", "orefinder", "wallhack",
            "cave finder", "cavefinder"
    ));

    private List<String> bannedResourcePackHashes = new ArrayList<>(List.of(
            "ba22ae2ba81bdcc4f9c221536805e147d7b72922310e29d40fe767d18dd77afe"
    ));

    /**
     * The \n breaks split the kick screen into lines; getKickMessage has no fallback, so an
     * explicit null in the file reaches callers as null.
     */
    private String kickMessage = "§c§lGrimForge AntiCheat\n\n§fVerbotene Modifikation erkannt!\n\n§7Entferne die Mod/Resourcepack und verbinde dich erneut.";

    // ========== SINGLETON ==========
    public static GrimConfig get() {
        // Not synchronized; a call before load() yields an instance with initializer defaults and
        // no file, and load() later replaces it.
        if (INSTANCE == null) {
            INSTANCE = new GrimConfig();
        }
        return INSTANCE;
    }

    // ========== LOAD ==========
    /** False when the file could not be read and the defaults run instead. */
    public static boolean load(File file) {
        // Stored before parsing, so later save() calls target this path even when parsing fails.
        CONFIG_FILE = file;
        // Gson skips static fields by default, so only the instance settings appear in the JSON.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        if (file.exists()) {
            // InputStreamReader mit UTF-8 erzwingen
            try (Reader reader = new InputStreamReader(
                    new FileInputStream(file), StandardCharsets.UTF_8)) {
                // Gson builds the object through the implicit no-arg constructor, so absent keys
                // keep their field initializers; a key present with null sets the field to null,
                // which the getters' fallbacks then cover.
                INSTANCE = gson.fromJson(reader, GrimConfig.class);
                // An empty file parses to null, so a fresh default instance is used instead.
                if (INSTANCE == null) INSTANCE = new GrimConfig();
                // The save() below catches its own errors, so a failed write-back is only logged
                // and load() still returns true.
                AntiCheatMod.LOGGER.info("[GrimForge] Config erfolgreich geladen: {}", file.getAbsolutePath());
                // Speichere zurück um neue Felder zu ergänzen
                save();
            } catch (Exception e) {
                // The unreadable file is kept aside as grimforge.json.broken while the defaults run
                // in memory, so the next save does not overwrite what it held.
                AntiCheatMod.LOGGER.error("[GrimForge] Config-Fehler, benutze Defaults: ", e);
                GrimForgePaths.keepUnreadable(file);
                // Discards the previous instance, so after a failed reload() any changes made only
                // in memory are lost along with the file's values.
                INSTANCE = new GrimConfig();
                // reload() passes this false on to its caller, since it returns load()'s result.
                return false;
            }
        } else {
            // Erstelle Default-Config
            INSTANCE = new GrimConfig();
            // Writes the defaults out, so the first start leaves a complete file to edit.
            save();
        }
        return true;
    }

    // ========== RELOAD ==========
    public static boolean reload() {
        // A reload before any load() has nothing to read, so it reports success without touching
        // INSTANCE.
        if (CONFIG_FILE != null) {
            return load(CONFIG_FILE);
        }
        return true;
    }

    // ========== SAVE ==========
    public static void save() {
        // A setter called before load() finds no file here, and with no instance there is nothing
        // to write.
        if (CONFIG_FILE == null || INSTANCE == null) return;
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            // Creates missing parent folders so the FileOutputStream below can open the path.
            CONFIG_FILE.getParentFile().mkdirs();

            // Merge-Save: Lade existierende Datei-Inhalte und sichere Listen
            // (whitelistedModIds, whitelistedResourcePacks) wenn INSTANCE leere Listen hat.
            if (CONFIG_FILE.exists()) {
                // Reads the current file only to rescue the two whitelists. For example, if code
                // empties getWhitelistedModIds() in memory and a setter then saves, the list read
                // from disk is put back instead of [] being written.
                try (Reader reader = new InputStreamReader(
                        new FileInputStream(CONFIG_FILE), StandardCharsets.UTF_8)) {
                    GrimConfig fileConfig = gson.fromJson(reader, GrimConfig.class);
                    if (fileConfig != null) {
                        // Übernimm Listen aus der Datei, die im INSTANCE leer sind
                        if (INSTANCE.whitelistedModIds == null || INSTANCE.whitelistedModIds.isEmpty()) {
                            // Takes the file's list object as is; if the file holds null or an
                            // empty list for this key, the value written stays null or empty.
                            INSTANCE.whitelistedModIds = fileConfig.whitelistedModIds;
                        }
                        if (INSTANCE.whitelistedResourcePacks == null || INSTANCE.whitelistedResourcePacks.isEmpty()) {
                            INSTANCE.whitelistedResourcePacks = fileConfig.whitelistedResourcePacks;
                        }
                    }
                } catch (Exception e) {
                    // Datei korrupt → als .broken aufbewahren, INSTANCE wird direkt geschrieben
                    GrimForgePaths.keepUnreadable(CONFIG_FILE);
                }
            }

            // Opening FileOutputStream truncates the file, so the merge read above must finish
            // first; UTF-8 on both read and write keeps the § codes intact whatever the platform
            // charset.
            try (Writer writer = new OutputStreamWriter(
                    new FileOutputStream(CONFIG_FILE), StandardCharsets.UTF_8)) {
                gson.toJson(INSTANCE, writer);
            }
            AntiCheatMod.LOGGER.debug("[GrimForge] Config gespeichert: {}", CONFIG_FILE.getAbsolutePath());
        } catch (Exception e) {
            // Failures are only logged; callers get no signal that the file on disk is now stale.
            AntiCheatMod.LOGGER.error("[GrimForge] Config konnte nicht gespeichert werden: ", e);
        }
    }

    // ========== GETTERS / SETTERS ==========

    public String getServerName() {
        // This is null only when the file sets the key to null; the fallback equals the field
        // default.
        return serverName != null ? serverName : "Hero Attack";
    }

    public void setServerName(String name) {
        this.serverName = name;
        // Changes this object, but save() writes INSTANCE, so a reference kept from before a
        // reload() loses the change; call setters on the result of get().
        save();
    }

    public String getServerPrefix() {
        return serverPrefix != null ? serverPrefix : "§6§l[Hero Attack]§r ";
    }

    public String getAntiCheatPrefix() {
        return antiCheatPrefix != null ? antiCheatPrefix : "§c§l[GrimForge AntiCheat]§r ";
    }

    public String getSafeZonePrefix() {
        return safeZonePrefix != null ? safeZonePrefix : "§a§l[SafeZone]§r ";
    }

    public String getWebhookUrl() {
        return webhookUrl;
    }

    public String getReportWebhookUrl() {
        // An empty or null report URL falls back to the general one; for example, "" here returns
        // webhookUrl. webhookUrl itself has no fallback and may be null.
        return reportWebhookUrl != null && !reportWebhookUrl.isEmpty()
                ? reportWebhookUrl : webhookUrl;
    }

    public String getCommandOverviewWebhookUrl() {
        return commandOverviewWebhookUrl != null && !commandOverviewWebhookUrl.isEmpty()
                ? commandOverviewWebhookUrl : webhookUrl;
    }

    public boolean isCombatEnabled() {
        return combatEnabled;
    }

    public void setCombatEnabled(boolean enabled) {
        this.combatEnabled = enabled;
        // Each setter rewrites the entire file, including any list edits made through the getters
        // since the last save.
        save();
    }

    public int getCombatDurationSeconds() {
        return combatDurationSeconds;
    }

    public int getCombatMaxDurationSeconds() {
        return combatMaxDurationSeconds;
    }

    public int getMaxMobsPerChunk() {
        return maxMobsPerChunk;
    }

    public void setMaxMobsPerChunk(int max) {
        this.maxMobsPerChunk = max;
        // There is no range check here; setMaxMobsPerChunk(-1) is stored and returned as -1,
        // because this getter has no fallback.
        save();
    }

    public int getDefaultDailyPlaytimeMinutes() {
        // For example, a stored 0 returns 120, while a stored 45 returns 45.
        return defaultDailyPlaytimeMinutes > 0 ? defaultDailyPlaytimeMinutes : 120;
    }

    public void setDefaultDailyPlaytimeMinutes(int minutes) {
        this.defaultDailyPlaytimeMinutes = minutes;
        save();
    }

    public int getFriendlySpawnMultiplier() {
        // A stored 0 or a negative value reads as 100, so a bad entry leaves spawns at the full
        // percentage instead of blocking them.
        return friendlySpawnMultiplier > 0 ? friendlySpawnMultiplier : 100;
    }

    public void setFriendlySpawnMultiplier(int pct) {
        this.friendlySpawnMultiplier = pct;
        save();
    }

    public int getCreatureSpawnMultiplier() {
        return creatureSpawnMultiplier > 0 ? creatureSpawnMultiplier : 100;
    }

    public void setCreatureSpawnMultiplier(int pct) {
        this.creatureSpawnMultiplier = pct;
        save();
    }

    public int getMaxClanMembers() {
        // setMaxClanMembers(0) writes 0 to the file, but this getter still reports 5.
        return maxClanMembers > 0 ? maxClanMembers : 5;
    }

    public void setMaxClanMembers(int max) {
        this.maxClanMembers = max;
        save();
    }

    public boolean isEndzoneActive() {
        return endzoneActive;
    }

    public void setEndzoneActive(boolean active) {
        this.endzoneActive = active;
        save();
    }

    public boolean isPlaytimeEnabled() {
        return playtimeEnabled;
    }

    public void setPlaytimeEnabled(boolean enabled) {
        this.playtimeEnabled = enabled;
        save();
    }

    public List<String> getWhitelistedModIds() {
        // Returns the live list, so a caller's adds or removes change the config directly and
        // reach disk at the next save().
        return whitelistedModIds;
    }

    public List<String> getWhitelistedResourcePacks() {
        return whitelistedResourcePacks;
    }

    public List<String> getBannedModIds() {
        // Like the other banned lists, it has no null fallback, so a null key in the file yields
        // null here.
        return bannedModIds;
    }

    public List<String> getBannedModNamePatterns() {
        return bannedModNamePatterns;
    }

    public List<String> getBannedResourcePackPatterns() {
        return bannedResourcePackPatterns;
    }

    public List<String> getBannedResourcePackHashes() {
        return bannedResourcePackHashes;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    public String getRequiredModVersion() {
        // The fallback equals the field default, so a null key in the file still yields a
        // Major.Minor.Patch string.
        return requiredModVersion != null ? requiredModVersion : "1.0.1";
    }

    public void setRequiredModVersion(String v) {
        this.requiredModVersion = v;
        save();
    }

    public String getModDownloadUrl() {
        // Returns an empty string instead of null, so callers test for empty to detect that no URL
        // is set.
        return modDownloadUrl != null ? modDownloadUrl : "";
    }

    public void setModDownloadUrl(String url) {
        this.modDownloadUrl = url;
        save();
    }
}
