/*
 * Keeps a set of named ranks and a player-UUID-to-rank map in memory, stores both in a JSON file,
 * and shows each player's rank in the tab list and in chat. The rank map is seeded with built-in
 * defaults when the class initializes. register() then loads the file over those defaults and
 * hooks the instance event handlers into the Forge bus. Each management method rewrites the whole
 * state with save(), and all of them except setPlayerRankByUuid then refresh online players.
 * Display works by putting each player in a "gf_"-prefixed scoreboard team whose name sorts by
 * priority and whose color follows the rank, while chat lines are rebuilt with the rank prefix.
 */
package ac.grimforge.anticheat.rank;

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
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetPlayerTeamPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class RankManager {

    /**
     * The JSON file that load() reads and that save() rewrites in full on every change.
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_ranks.json");

    /**
     * Pretty printing keeps the stored file readable and easy to edit by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // =================================================================
    // RANK DATA CLASSES
    // =================================================================

    public static class CustomRank {
        /**
         * Key of the rank in REGISTERED_RANKS; the full constructor uppercases it, and load()
         * resets it from the map key, so the stored field itself is never trusted.
         */
        public String id;          // Unique identifier
        public String displayName; // UI display
        public String prefix;      // Chat prefix (supports & codes)
        public String nameColor;   // Name color in tab & chat (supports & codes)
        /**
         * Feeds the tab sort number (100 minus priority, clamped to 0..99) and the descending
         * order of getAllRanks.
         */
        public int priority;       // Higher number = higher priority

        /**
         * Lets Gson build instances when reading the file.
         */
        public CustomRank() {}

        public CustomRank(String id, String displayName, String prefix, String nameColor, int priority) {
            this.id = id.toUpperCase(Locale.ROOT);
            this.displayName = displayName;
            this.prefix = prefix;
            this.nameColor = nameColor;
            this.priority = priority;
        }
    }

    /**
     * Shape of the JSON file: rank id to rank, and UUID string to rank id; the linked maps write
     * entries in the order they were put.
     */
    public static class RankConfigStorage {
        public Map<String, CustomRank> customRanks;
        public Map<String, String> playerRanks; // PlayerUUID -> RankID mapping
        public RankConfigStorage() {
            this.customRanks = new LinkedHashMap<>();
            // Both maps start empty so save() can fill them directly; load() still checks them for
            // null because a file can set them to null.
            this.playerRanks = new LinkedHashMap<>();
        }
    }

    // Registered ranks (default ranks are registered in static init)
    private static final Map<String, CustomRank> REGISTERED_RANKS = new ConcurrentHashMap<>();
    // Player -> Rank ID mapping
    private static final Map<UUID, String> PLAYER_RANKS = new ConcurrentHashMap<>();

    static {
        // Register default ranks
        registerDefaultRank(new CustomRank("OWNER", "Owner", "§4§l[Owner] ", "§4", 100));
        registerDefaultRank(new CustomRank("ADMIN", "Admin", "§c§l[Admin] ", "§c", 90));
        registerDefaultRank(new CustomRank("DEV", "Dev", "§e§l[Dev] ", "§e", 88));
        // Same priority as DEV, so both would sort into teams named "gf_12_dev" and
        // "gf_12_developer".
        registerDefaultRank(new CustomRank("DEVELOPER", "Dev", "§e§l[Dev] ", "§e", 88));
        registerDefaultRank(new CustomRank("MOD", "Mod", "§2§l[Mod] ", "§a", 80));
        registerDefaultRank(new CustomRank("SUPPORTER", "Supporter", "§9§l[Sup] ", "§b", 70));
        registerDefaultRank(new CustomRank("MEDIA", "Media", "§5§l[Media] ", "§d", 65));
        registerDefaultRank(new CustomRank("HERO", "Hero", "§6§l[Hero] ", "§6", 60));
        registerDefaultRank(new CustomRank("PREMIUM", "Premium", "§6§l[Premium] ", "§e", 55));
        registerDefaultRank(new CustomRank("VIP", "VIP", "§e§l[VIP] ", "§e", 50));
        // Fallback rank: getRank returns it for null, unknown or clearing ids, deleteRank refuses
        // to remove it, and setPlayerRank stores no entry for it; priority 10 gives sort number
        // 90.
        registerDefaultRank(new CustomRank("SPIELER", "Spieler", "", "§f", 10));
    }

    /**
     * Runs during class initialization, before load(), so ranks in the file with the same id
     * replace these.
     */
    private static void registerDefaultRank(CustomRank r) {
        REGISTERED_RANKS.put(r.id, r);
    }

    // =================================================================
    // MANAGEMENT API
    // =================================================================

    public static void register() {
        // Loading first means stored ranks are in place before any login event reaches the
        // handlers.
        load();
        // The handlers are instance methods, so an instance is registered rather than the class.
        MinecraftForge.EVENT_BUS.register(new RankManager());
    }

    /**
     * Builds a new list each call, so sorting never touches the map; ranks with equal priority,
     * such as DEV and DEVELOPER, keep map iteration order.
     */
    public static Collection<CustomRank> getAllRanks() {
        List<CustomRank> list = new ArrayList<>(REGISTERED_RANKS.values());
        list.sort((a, b) -> Integer.compare(b.priority, a.priority)); // Sort descending priority
        return list;
    }

    /**
     * Trims and uppercases, so " dev " and "Dev" both find DEV; an id that resolves to nothing
     * falls back to SPIELER instead of null.
     */
    public static CustomRank getRank(String rankId) {
        if (rankId == null) return REGISTERED_RANKS.get("SPIELER");
        String clean = rankId.trim().toUpperCase(Locale.ROOT);
        // These words let callers clear a rank by name; they resolve to SPIELER, which
        // setPlayerRank turns into removing the entry.
        if (clean.equals("REMOVE") || clean.equals("CLEAR") || clean.equals("RESET") || clean.equals("NONE")) {
            return REGISTERED_RANKS.get("SPIELER");
        }
        // DEVELOPER is looked up as DEV while DEV exists, so players stored under either id show
        // the DEV entry; once DEV is deleted, DEVELOPER resolves like any other id.
        if (clean.equals("DEVELOPER") && REGISTERED_RANKS.containsKey("DEV")) {
            return REGISTERED_RANKS.get("DEV");
        }
        CustomRank r = REGISTERED_RANKS.get(clean);
        return r != null ? r : REGISTERED_RANKS.get("SPIELER");
    }

    public static CustomRank getPlayerRank(UUID uuid) {
        // A player without an entry yields null from the map and therefore SPIELER.
        return getRank(PLAYER_RANKS.get(uuid));
    }

    /**
     * Replaces any rank with the same id outright, defaults included; it returns false only for a
     * null or blank id. Null colors and prefixes are tolerated later by getFormattingColor and
     * onServerChat.
     */
    public static boolean createOrUpdateRank(String id, String displayName, String prefix, String nameColor, int priority) {
        if (id == null || id.trim().isEmpty()) return false;
        String cleanId = id.trim().toUpperCase(Locale.ROOT);
        CustomRank rank = new CustomRank(cleanId, displayName, prefix, nameColor, priority);
        REGISTERED_RANKS.put(cleanId, rank);
        save();
        // Online players are re-teamed so a changed color or priority shows at once.
        reapplyAllOnlinePlayers();
        return true;
    }

    /**
     * Returns false for null, for SPIELER and for ids that are not registered; nothing is saved in
     * those cases.
     */
    public static boolean deleteRank(String id) {
        if (id == null) return false;
        String cleanId = id.trim().toUpperCase(Locale.ROOT);
        if (cleanId.equals("SPIELER")) return false; // System rank
        CustomRank removed = REGISTERED_RANKS.remove(cleanId);
        if (removed != null) {
            // Move players who had this rank back to SPIELER
            for (Map.Entry<UUID, String> entry : new HashMap<>(PLAYER_RANKS).entrySet()) {
                // Dropping the entry makes that player resolve to SPIELER; the case-insensitive
                // match also catches any stored id that is not uppercase.
                if (entry.getValue().equalsIgnoreCase(cleanId)) {
                    PLAYER_RANKS.remove(entry.getKey());
                }
            }
            save();
            reapplyAllOnlinePlayers();
            return true;
        }
        return false;
    }

    /**
     * Goes through getRank, so unknown ids and clearing words store no entry, and DEVELOPER is
     * stored as DEV while DEV exists; only this player's team is updated afterwards.
     */
    public static void setPlayerRank(ServerPlayer player, String rankId) {
        CustomRank rank = getRank(rankId);
        if (rank.id.equals("SPIELER")) {
            PLAYER_RANKS.remove(player.getUUID());
        } else {
            PLAYER_RANKS.put(player.getUUID(), rank.id);
        }
        save();
        applyRankToPlayer(player);
    }

    /**
     * Same bookkeeping for a player who may be offline; no team is touched, so an online player's
     * tab entry changes only on a later applyRankToPlayer, such as at the next login or a full
     * reapply.
     */
    public static void setPlayerRankByUuid(UUID uuid, String rankId) {
        CustomRank rank = getRank(rankId);
        if (rank.id.equals("SPIELER")) {
            PLAYER_RANKS.remove(uuid);
        } else {
            PLAYER_RANKS.put(uuid, rank.id);
        }
        save();
    }

    public static void reapplyAllOnlinePlayers() {
        // Null when no server is running, in which case there are no players to update.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                applyRankToPlayer(player);
            }
        }
    }

    // =================================================================
    // TAB LIST SCOREBOARD TEAM INTEGRATION
    // =================================================================

    private static ChatFormatting getFormattingColor(String colorCode) {
        // Accepts & or § codes and checks them in this fixed order, so the first listed code found
        // wins rather than the first in the string: "&6&e" gives YELLOW. Codes not listed, such as
        // §1 or §3, give WHITE.
        if (colorCode == null) return ChatFormatting.WHITE;
        String c = colorCode.replace("&", "§");
        if (c.contains("§e")) return ChatFormatting.YELLOW;
        if (c.contains("§6")) return ChatFormatting.GOLD;
        if (c.contains("§c")) return ChatFormatting.RED;
        if (c.contains("§4")) return ChatFormatting.DARK_RED;
        if (c.contains("§a")) return ChatFormatting.GREEN;
        if (c.contains("§2")) return ChatFormatting.DARK_GREEN;
        if (c.contains("§b")) return ChatFormatting.AQUA;
        if (c.contains("§9")) return ChatFormatting.BLUE;
        if (c.contains("§d")) return ChatFormatting.LIGHT_PURPLE;
        if (c.contains("§5")) return ChatFormatting.DARK_PURPLE;
        if (c.contains("§0")) return ChatFormatting.BLACK;
        if (c.contains("§8")) return ChatFormatting.DARK_GRAY;
        if (c.contains("§7")) return ChatFormatting.GRAY;
        return ChatFormatting.WHITE; // §f or default
    }

    /**
     * Moves the player into the single gf_ team for their current rank, telling every client about
     * the removal, any new team and the join, and then refreshes the player's tab name.
     */
    public static void applyRankToPlayer(ServerPlayer player) {
        if (player == null || player.getServer() == null) return;
        MinecraftServer server = player.getServer();
        Scoreboard scoreboard = server.getScoreboard();
        CustomRank rank = getPlayerRank(player.getUUID());
        String playerName = player.getGameProfile().getName();

        // 1) Remove this player from any existing grimforge teams
        for (PlayerTeam t : new ArrayList<>(scoreboard.getPlayerTeams())) {
            // Only gf_ teams are touched, so teams created by anything else keep this player.
            if (t.getName().startsWith("gf_") && t.getPlayers().contains(playerName)) {
                scoreboard.removePlayerFromTeam(playerName, t);
                // Teams stay registered; only the removal is broadcast
                try {
                    // Send failures are swallowed so one bad packet does not stop the rank from
                    // being applied.
                    server.getPlayerList().broadcastAll(ClientboundSetPlayerTeamPacket.createPlayerPacket(t, playerName, ClientboundSetPlayerTeamPacket.Action.REMOVE));
                } catch (Exception ignored) {}
            }
        }

        // 2) Compute ordered team name so they sort in Tab List by priority!
        // Priority 100 => "gf_00_owner" (comes first alphabetically/numerically)
        // Priority 10 => "gf_90_spieler" (comes last)
        int sortOrder = Math.max(0, Math.min(99, 100 - rank.priority));
        // Example: PREMIUM, priority 55, gives 45 and "gf_45_premium"; priority 120 clamps to 0
        // and priority 0 clamps to 99, and zero padding keeps "gf_05" ahead of "gf_45" when names
        // are compared as text.
        String teamName = String.format("gf_%02d_%s", sortOrder, rank.id.toLowerCase(Locale.ROOT));

        // Cap the team name to 16 chars in case custom ids are long
        if (teamName.length() > 16) {
            // Example: "ADMINISTRATOR" at priority 95 becomes "gf_05_administrator" (19 chars),
            // cut to "gf_05_administra".
            teamName = teamName.substring(0, 16);
        }

        // Players of the same rank share one team; the created flag decides whether clients need
        // the full team definition.
        PlayerTeam team = scoreboard.getPlayerTeam(teamName);
        boolean created = false;
        if (team == null) {
            team = scoreboard.addPlayerTeam(teamName);
            created = true;
        }

        // Set tab styling to empty!
        team.setPlayerPrefix(Component.empty());
        team.setPlayerSuffix(Component.empty());
        // Team color is what tints the player's name in the tab list; a null nameColor gives
        // WHITE.
        team.setColor(getFormattingColor(rank.nameColor));

        // Add player to this rank team
        scoreboard.addPlayerToTeam(playerName, team);

        // Broadcast team creation / updates to all connected clients
        try {
            if (created) {
                // The full definition goes out only for a new team, since joining players receive
                // existing teams in onPlayerJoin.
                server.getPlayerList().broadcastAll(ClientboundSetPlayerTeamPacket.createAddOrModifyPacket(team, true));
            }
            // Send join packet for this player
            server.getPlayerList().broadcastAll(ClientboundSetPlayerTeamPacket.createPlayerPacket(team, playerName, ClientboundSetPlayerTeamPacket.Action.ADD));
        } catch (Exception ignored) {}

        // Force tab list names update
        player.refreshTabListName();
    }

    // =================================================================
    // FORGE EVENTS
    // =================================================================

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // HIGHEST priority runs this before lower-priority login handlers.
        if (event.getEntity() instanceof ServerPlayer player) {
            // First, send existing teams to the joining player so they see all ranks in other players!
            MinecraftServer server = player.getServer();
            if (server != null) {
                Scoreboard scoreboard = server.getScoreboard();
                // Each gf_ team is sent as newly created so this client learns teams that existed
                // before it connected.
                for (PlayerTeam team : scoreboard.getPlayerTeams()) {
                    if (team.getName().startsWith("gf_")) {
                        try {
                            player.connection.send(ClientboundSetPlayerTeamPacket.createAddOrModifyPacket(team, true));
                        } catch (Exception ignored) {}
                    }
                }
            }
            // Only after the sync is the player put in their own team, which is broadcast to
            // everyone, this player included.
            applyRankToPlayer(player);
        }
    }

    // =================================================================
    // CHAT FORMATTING & INTERCEPTION
    // =================================================================

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onServerChat(ServerChatEvent event) {
        // Rewrites the message component at HIGH priority, so lower-priority chat listeners see
        // the formatted line. Example: VIP player Steve writing "hi" becomes "§e§l[VIP] §eSteve
        // §8» §fhi".
        ServerPlayer player = event.getPlayer();
        if (player == null) return;

        CustomRank rank = getPlayerRank(player.getUUID());

        // & codes are turned into § so ranks written with & render as colors; null fields fall
        // back to a white name and no prefix.
        String nameColor = rank.nameColor != null ? rank.nameColor.replace("&", "§") : "§f";
        String prefix = rank.prefix != null ? rank.prefix.replace("&", "§") : "";
        String playerName = player.getGameProfile().getName();

        // Format: [PREFIX] NameColor PlayerName §8» §f[MESSAGE]
        Component customMessage = Component.literal(prefix + nameColor + playerName + " §8» §f")
                .append(event.getMessage());

        event.setMessage(customMessage);
    }

    // =================================================================
    // STORAGE PERSISTENCE
    // =================================================================

    /** False when the file could not be read; it is then kept aside and the ranks in memory stay. */
    public static boolean load() {
        // A missing file is created from the current state, and that counts as success.
        if (!FILE.exists()) {
            save();
            return true;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            RankConfigStorage storage = GSON.fromJson(reader, RankConfigStorage.class);
            if (storage != null) {
                if (storage.customRanks != null) {
                    // File ranks add to or replace the defaults; ranks that are only in memory are
                    // kept.
                    for (Map.Entry<String, CustomRank> entry : storage.customRanks.entrySet()) {
                        CustomRank cr = entry.getValue();
                        // The id comes from the map key, so a hand-edited key such as "vip"
                        // updates VIP and any id field inside the entry is ignored.
                        cr.id = entry.getKey().toUpperCase(Locale.ROOT);
                        REGISTERED_RANKS.put(cr.id, cr);
                    }
                }
                if (storage.playerRanks != null) {
                    // Assignments are replaced only when the file has a playerRanks section; a
                    // null section leaves the current ones.
                    PLAYER_RANKS.clear();
                    for (Map.Entry<String, String> entry : storage.playerRanks.entrySet()) {
                        try {
                            // A malformed UUID key or a null value throws and only that entry is
                            // skipped; values are uppercased to match rank ids.
                            PLAYER_RANKS.put(UUID.fromString(entry.getKey()), entry.getValue().toUpperCase(Locale.ROOT));
                        } catch (Exception ignored) {}
                    }
                }
            }
            // Writes the merged result back so defaults missing from the file get added to it.
            save(); // Store missing default ranks
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Laden der grimforge_ranks.json: ", e);
            GrimForgePaths.keepUnreadable(FILE);
            return false;
        }
        return true;
    }

    /**
     * Writes everything, overwriting the file; errors are logged, not thrown, so callers carry on
     * with the state in memory.
     */
    public static void save() {
        try {
            FILE.getParentFile().mkdirs();
            RankConfigStorage storage = new RankConfigStorage();
            storage.customRanks.putAll(REGISTERED_RANKS);
            for (Map.Entry<UUID, String> entry : PLAYER_RANKS.entrySet()) {
                // JSON object keys are strings, so UUIDs are written as text and parsed back in
                // load().
                storage.playerRanks.put(entry.getKey().toString(), entry.getValue());
            }
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
                GSON.toJson(storage, writer);
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Speichern der grimforge_ranks.json: ", e);
        }
    }
}
