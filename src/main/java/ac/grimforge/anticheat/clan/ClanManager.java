/*
 * Keeps clans in memory and in a pretty-printed JSON file. CLANS holds each Clan by its id, and
 * PLAYER_TO_CLAN maps a player's UUID to the id of the clan they belong to. register must run
 * first: it loads the file, rebuilding both maps, then subscribes an instance to the Forge event
 * bus for the login handler. Each operation checks permissions and limits, changes the Clan (and
 * the index where membership changes), calls save to rewrite the whole file, then messages the
 * players involved.
 */
package ac.grimforge.anticheat.clan;

import ac.grimforge.anticheat.AntiCheatMod;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ClanManager {

    /**
     * Resolved once at class initialisation, so every save and load in a run uses the same path.
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_clans.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Keyed by Clan.getId(). The values are the live Clan objects handed out by the getters, so
     * changes made through them are what the next save writes.
     */
    private static final Map<String, Clan> CLANS = new ConcurrentHashMap<>();
    /**
     * A UUID maps to only one id, so a player is indexed in at most one clan. createClan,
     * requestJoin and acceptRequest check this index before adding anyone.
     */
    private static final Map<UUID, String> PLAYER_TO_CLAN = new ConcurrentHashMap<>();

    /**
     * load runs before the handler is registered, so a login event never sees the maps before they
     * are filled from the file; the logged count is taken after loading.
     */
    public static void register() {
        load();
        MinecraftForge.EVENT_BUS.register(new ClanManager());
        AntiCheatMod.LOGGER.info("[GrimForge] ClanManager geladen (" + CLANS.size() + " Clans registriert)!");
    }

    /**
     * Returns the map's live values view rather than a copy, so later creations and disbands show
     * up through it.
     */
    public static Collection<Clan> getAllClans() {
        return CLANS.values();
    }

    public static Clan getClanById(String id) {
        return CLANS.get(id);
    }

    /**
     * Two-step lookup: null if the player is not indexed, or if the indexed id no longer has a
     * clan in CLANS.
     */
    public static Clan getClanByPlayer(UUID playerUuid) {
        String clanId = PLAYER_TO_CLAN.get(playerUuid);
        return clanId != null ? CLANS.get(clanId) : null;
    }

    /**
     * Linear scan over every clan with equalsIgnoreCase, so "Wolves" and "wolves" count as the
     * same name. A null name matches nothing and yields null.
     */
    public static Clan getClanByName(String name) {
        for (Clan clan : CLANS.values()) {
            if (clan.getName().equalsIgnoreCase(name)) {
                return clan;
            }
        }
        return null;
    }

    public static boolean createClan(ServerPlayer owner, String name, String iconHead) {
        // Null or blank input fails silently with no message. Every later check uses the trimmed
        // name, so "  Ab  " becomes "Ab" and fails the length rule.
        if (owner == null || name == null || name.trim().isEmpty()) return false;
        String cleanName = name.trim();

        // Check if player is already in a clan
        if (getClanByPlayer(owner.getUUID()) != null) {
            owner.sendSystemMessage(Component.literal("§c[Clans] Du bist bereits Mitglied in einem Clan!"));
            return false;
        }

        // Check if clan name is already taken
        if (getClanByName(cleanName) != null) {
            owner.sendSystemMessage(Component.literal("§c[Clans] Ein Clan mit dem Namen '§e" + cleanName + "§c' existiert bereits!"));
            return false;
        }

        // Validate length
        if (cleanName.length() < 3 || cleanName.length() > 16) {
            owner.sendSystemMessage(Component.literal("§c[Clans] Der Clan-Name muss zwischen 3 und 16 Zeichen lang sein!"));
            return false;
        }

        // The owner's current profile name is stored with the clan so it can be shown while the
        // owner is offline; the id comes from the Clan itself.
        Clan clan = new Clan(cleanName, owner.getUUID(), owner.getGameProfile().getName(), iconHead);
        CLANS.put(clan.getId(), clan);
        PLAYER_TO_CLAN.put(owner.getUUID(), clan.getId());
        // Both maps are updated before save, so the written file already contains the new clan.
        save();

        // Success message
        owner.sendSystemMessage(Component.literal("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
        owner.sendSystemMessage(Component.literal("§a§l[Clans] §fClan §e§l" + clan.getName() + " §awurde erfolgreich erstellt!"));
        owner.sendSystemMessage(Component.literal("§7✦ Clan-Icon: §e" + clan.getIconHead()));
        // The member limit is read from the config at the time of the call, so a changed config
        // shows the new value here.
        owner.sendSystemMessage(Component.literal("§7✦ Max. Mitglieder: §b" + GrimConfig.get().getMaxClanMembers()));
        owner.sendSystemMessage(Component.literal("§7✦ Öffne das Menü jederzeit mit Taste §e§lI §7oder §e/clan"));
        owner.sendSystemMessage(Component.literal("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));

        // Play success sound
        owner.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.0f);

        return true;
    }

    /**
     * Checks run in order: the sender is not already in a clan, the clan has room, and there is no
     * duplicate request. With a limit of 10 and 10 members, the request is refused.
     */
    public static boolean requestJoin(ServerPlayer player, Clan clan) {
        if (player == null || clan == null) return false;

        // Check if already in a clan
        if (getClanByPlayer(player.getUUID()) != null) {
            player.sendSystemMessage(Component.literal("§c[Clans] Du bist bereits in einem Clan!"));
            return false;
        }

        // Check if clan is full
        int maxMembers = GrimConfig.get().getMaxClanMembers();
        if (clan.getMembers().size() >= maxMembers) {
            player.sendSystemMessage(Component.literal("§c[Clans] Dieser Clan ist bereits voll! (" + clan.getMembers().size() + "/" + maxMembers + ")"));
            return false;
        }

        // Check if request already exists
        if (clan.hasRequest(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§e[Clans] Du hast bereits eine offene Anfrage an diesen Clan!"));
            return false;
        }

        // The request is stored on the clan, not in PLAYER_TO_CLAN, so a player can have open
        // requests at several clans at once; acceptRequest handles the case where one is accepted
        // first.
        clan.addRequest(player.getUUID(), player.getGameProfile().getName());
        save();

        player.sendSystemMessage(Component.literal("§a[Clans] Anfrage an Clan §e§l" + clan.getName() + " §fgesendet!"));
        player.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.get(), SoundSource.PLAYERS, 1.0f, 1.2f);

        // Notify online managers and leaders
        MinecraftServer server = player.getServer();
        // Only members for whom canManage is true and who are online get notified; getPlayer
        // returns null for offline UUIDs, which are skipped.
        if (server != null) {
            for (UUID managerUuid : clan.getMembers()) {
                if (clan.canManage(managerUuid)) {
                    ServerPlayer managerPlayer = server.getPlayerList().getPlayer(managerUuid);
                    if (managerPlayer != null) {
                        managerPlayer.sendSystemMessage(Component.literal("§6§l[Clans] §e" + player.getGameProfile().getName() + " §fmöchte deinem Clan §e" + clan.getName() + " §fbeitreten!"));
                        managerPlayer.sendSystemMessage(Component.literal("§7✦ Tippe §e/clan anfragen §7oder öffne das Menü, um die Anfrage anzunehmen."));
                        managerPlayer.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.get(), SoundSource.PLAYERS, 1.0f, 1.5f);
                    }
                }
            }
        }

        return true;
    }

    /**
     * The actor must manage the clan they are indexed in. Capacity is checked again here because
     * requests can pile up while the clan fills.
     */
    public static boolean acceptRequest(ServerPlayer actor, UUID applicantUuid) {
        Clan clan = getClanByPlayer(actor.getUUID());
        if (clan == null || !clan.canManage(actor.getUUID())) {
            actor.sendSystemMessage(Component.literal("§c[Clans] Dazu hast du keine Berechtigung!"));
            return false;
        }

        int maxMembers = GrimConfig.get().getMaxClanMembers();
        if (clan.getMembers().size() >= maxMembers) {
            actor.sendSystemMessage(Component.literal("§c[Clans] Dein Clan ist bereits voll! (" + clan.getMembers().size() + "/" + maxMembers + ")"));
            return false;
        }

        if (!clan.hasRequest(applicantUuid)) {
            actor.sendSystemMessage(Component.literal("§c[Clans] Keine offene Anfrage von diesem Spieler gefunden!"));
            return false;
        }

        // The name comes from the stored request record; "Unbekannt" is used only if no record
        // with that UUID is found.
        String applicantName = clan.getPendingRequests().stream()
                .filter(r -> r.applicantUuid.equals(applicantUuid))
                .map(r -> r.applicantName)
                .findFirst()
                .orElse("Unbekannt");

        // An applicant who joined another clan after asking is not taken into a second one.
        if (getClanByPlayer(applicantUuid) != null) {
            // The stale request is removed and saved, so it does not reappear on the next attempt.
            clan.removeRequest(applicantUuid);
            save();
            actor.sendSystemMessage(Component.literal("§c[Clans] §e" + applicantName + " §cist bereits in einem Clan!"));
            return false;
        }

        clan.addMember(applicantUuid, applicantName);
        // The index update goes with addMember, so getClanByPlayer finds the new member straight
        // away and later join attempts by them are refused.
        PLAYER_TO_CLAN.put(applicantUuid, clan.getId());
        save();

        // The count is read after adding, so a clan that had 3 members under a limit of 10 shows
        // "4/10".
        actor.sendSystemMessage(Component.literal("§a[Clans] §e" + applicantName + " §fwurde in den Clan aufgenommen! (" + clan.getMembers().size() + "/" + maxMembers + ")"));
        actor.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.0f);

        // Notify applicant if online
        MinecraftServer server = actor.getServer();
        if (server != null) {
            ServerPlayer applicantPlayer = server.getPlayerList().getPlayer(applicantUuid);
            if (applicantPlayer != null) {
                applicantPlayer.sendSystemMessage(Component.literal("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
                applicantPlayer.sendSystemMessage(Component.literal("§a§l[Clans] §fDu wurdest in den Clan §e§l" + clan.getName() + " §aaufgenommen!"));
                applicantPlayer.sendSystemMessage(Component.literal("§7✦ Du siehst nun alle deine Clan-Mitglieder durch ein exklusives Glowing!"));
                applicantPlayer.sendSystemMessage(Component.literal("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
                applicantPlayer.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.2f);
            }
        }

        return true;
    }

    /**
     * Only the manager check guards this; the request is removed and the file saved without
     * looking the applicant up.
     */
    public static boolean denyRequest(ServerPlayer actor, UUID applicantUuid) {
        Clan clan = getClanByPlayer(actor.getUUID());
        if (clan == null || !clan.canManage(actor.getUUID())) {
            actor.sendSystemMessage(Component.literal("§c[Clans] Dazu hast du keine Berechtigung!"));
            return false;
        }

        clan.removeRequest(applicantUuid);
        save();

        actor.sendSystemMessage(Component.literal("§e[Clans] Anfrage wurde abgelehnt."));
        return true;
    }

    /**
     * Only the owner may change roles. Each call flips the target's officer status, so calling it
     * twice restores the first state.
     */
    public static boolean toggleOfficer(ServerPlayer owner, UUID targetMember) {
        Clan clan = getClanByPlayer(owner.getUUID());
        if (clan == null || !clan.isOwner(owner.getUUID())) {
            owner.sendSystemMessage(Component.literal("§c[Clans] Nur der Clan-Leiter kann Rollen ändern!"));
            return false;
        }

        if (targetMember.equals(owner.getUUID())) {
            owner.sendSystemMessage(Component.literal("§c[Clans] Du bist bereits der Clan-Leiter!"));
            return false;
        }

        // "Spieler" stands in for the name when the UUID has no entry in the clan's name map.
        String targetName = clan.getMemberNames().getOrDefault(targetMember, "Spieler");

        if (clan.isOfficer(targetMember)) {
            clan.removeOfficer(targetMember);
            save();
            owner.sendSystemMessage(Component.literal("§e[Clans] §fDem Spieler §e" + targetName + " §fwurde der §cCo-Leiter Status entzogen§f."));
        } else {
            clan.addOfficer(targetMember);
            save();
            owner.sendSystemMessage(Component.literal("§a[Clans] §fDer Spieler §e" + targetName + " §fist nun §a§lCo-Leiter§f (kann Anfragen annehmen/ablehnen)!"));
        }

        // Notify target if online
        MinecraftServer server = owner.getServer();
        if (server != null) {
            ServerPlayer targetPlayer = server.getPlayerList().getPlayer(targetMember);
            if (targetPlayer != null) {
                targetPlayer.sendSystemMessage(Component.literal("§6§l[Clans] §fDeine Clan-Rolle wurde aktualisiert!"));
            }
        }

        return true;
    }

    /**
     * Ownership moves by replacing owner and owner name; the previous owner is then made an
     * officer so they keep management rights.
     */
    public static boolean promoteToOwner(ServerPlayer owner, UUID targetMember) {
        Clan clan = getClanByPlayer(owner.getUUID());
        if (clan == null || !clan.isOwner(owner.getUUID())) {
            owner.sendSystemMessage(Component.literal("§c[Clans] Nur der Clan-Leiter kann die Leitung übertragen!"));
            return false;
        }

        // Handing leadership to oneself fails silently, with no message.
        if (targetMember.equals(owner.getUUID())) return false;

        String targetName = clan.getMemberNames().getOrDefault(targetMember, "Spieler");
        clan.setOwner(targetMember);
        clan.setOwnerName(targetName);
        clan.addOfficer(owner.getUUID()); // Make original leader Co-Leader automatically
        save();

        owner.sendSystemMessage(Component.literal("§a[Clans] Du hast die Clan-Leitung an §e§l" + targetName + " §aübergeben!"));

        MinecraftServer server = owner.getServer();
        if (server != null) {
            ServerPlayer targetPlayer = server.getPlayerList().getPlayer(targetMember);
            if (targetPlayer != null) {
                targetPlayer.sendSystemMessage(Component.literal("§6§l[Clans] §a§lGlückwunsch! Du bist nun der neue Clan-Leiter von " + clan.getName() + "!"));
            }
        }

        return true;
    }

    /**
     * Resolves the name against the clan's stored member names case-insensitively and takes the
     * first match, then delegates to the UUID overload, which checks the permission again.
     */
    public static boolean kickMember(ServerPlayer actor, String targetName) {
        Clan clan = getClanByPlayer(actor.getUUID());
        if (clan == null || !clan.canManage(actor.getUUID())) {
            actor.sendSystemMessage(Component.literal("§c[Clans] Dazu hast du keine Berechtigung!"));
            return false;
        }

        // Find target UUID by name
        UUID targetUuid = null;
        for (Map.Entry<UUID, String> entry : clan.getMemberNames().entrySet()) {
            if (entry.getValue().equalsIgnoreCase(targetName)) {
                targetUuid = entry.getKey();
                break;
            }
        }

        if (targetUuid == null) {
            actor.sendSystemMessage(Component.literal("§c[Clans] Spieler '§e" + targetName + "§c' nicht im Clan gefunden!"));
            return false;
        }

        return kickMember(actor, targetUuid);
    }

    /**
     * Rules: the owner can never be kicked, and officers can be kicked only by the owner, so an
     * officer may remove plain members but not other officers or themselves.
     */
    public static boolean kickMember(ServerPlayer actor, UUID targetMember) {
        Clan clan = getClanByPlayer(actor.getUUID());
        if (clan == null || !clan.canManage(actor.getUUID())) {
            actor.sendSystemMessage(Component.literal("§c[Clans] Dazu hast du keine Berechtigung!"));
            return false;
        }

        if (clan.isOwner(targetMember)) {
            actor.sendSystemMessage(Component.literal("§c[Clans] Der Clan-Leiter kann nicht gekickt werden!"));
            return false;
        }

        if (clan.isOfficer(targetMember) && !clan.isOwner(actor.getUUID())) {
            actor.sendSystemMessage(Component.literal("§c[Clans] Nur der Clan-Leiter kann Co-Leiter kicken!"));
            return false;
        }

        String targetName = clan.getMemberNames().getOrDefault(targetMember, "Spieler");
        // Member list and index are updated together, so the kicked player can create or join
        // another clan at once.
        clan.removeMember(targetMember);
        PLAYER_TO_CLAN.remove(targetMember);
        save();

        actor.sendSystemMessage(Component.literal("§e[Clans] §fDer Spieler §e" + targetName + " §fwurde aus dem Clan gekickt."));

        MinecraftServer server = actor.getServer();
        if (server != null) {
            ServerPlayer targetPlayer = server.getPlayerList().getPlayer(targetMember);
            if (targetPlayer != null) {
                targetPlayer.sendSystemMessage(Component.literal("§c[Clans] Du wurdest aus dem Clan " + clan.getName() + " entfernt."));
            }
        }

        return true;
    }

    /**
     * A non-owner simply leaves. An owner may leave only as the sole member: an owner with 3
     * members is refused until leadership is transferred or the others are removed.
     */
    public static boolean leaveClan(ServerPlayer player) {
        Clan clan = getClanByPlayer(player.getUUID());
        if (clan == null) {
            player.sendSystemMessage(Component.literal("§c[Clans] Du bist in keinem Clan!"));
            return false;
        }

        if (clan.isOwner(player.getUUID())) {
            if (clan.getMembers().size() > 1) {
                player.sendSystemMessage(Component.literal("§c[Clans] Als Clan-Leiter musst du die Leitung übertragen oder alle Mitglieder entfernen, bevor du den Clan verlässt!"));
                return false;
            }
            // Last member, disband clan
            CLANS.remove(clan.getId());
            PLAYER_TO_CLAN.remove(player.getUUID());
            save();
            player.sendSystemMessage(Component.literal("§e[Clans] Dein Clan §6" + clan.getName() + " §ewurde aufgelöst."));
            return true;
        }

        // Officers leave the same way as plain members; removeMember on Clan decides what happens
        // to their officer flag.
        clan.removeMember(player.getUUID());
        PLAYER_TO_CLAN.remove(player.getUUID());
        save();
        player.sendSystemMessage(Component.literal("§a[Clans] Du hast den Clan §e" + clan.getName() + " §averlassen."));
        return true;
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Clan clan = getClanByPlayer(player.getUUID());
            if (clan != null) {
                // Update player name in clan
                clan.getMemberNames().put(player.getUUID(), player.getGameProfile().getName());
                if (clan.isOwner(player.getUUID())) {
                    clan.setOwnerName(player.getGameProfile().getName());
                }
                // The whole file is rewritten on every login by a clan member, even when the name
                // did not change.
                save();
            }
        }
    }

    /**
     * Writes a fresh list copy of all clans, replacing the file. Errors are logged, not thrown, so
     * the in-memory change stands even if the file is left behind.
     */
    private static void save() {
        try {
            // Creates the directory on first save, so the file can be written before it has ever
            // existed.
            FILE.getParentFile().mkdirs();
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
                GSON.toJson(new ArrayList<>(CLANS.values()), writer);
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Speichern der Clans: ", e);
        }
    }

    /**
     * Rebuilds both maps from the file, discarding whatever is in memory. PLAYER_TO_CLAN is
     * derived only from each clan's member list, so it is never stored itself. A missing file
     * leaves both maps empty. A read or parse error is logged and the file kept aside as
     * .broken, and whatever clans were put before the failure stay loaded.
     */
    private static void load() {
        CLANS.clear();
        PLAYER_TO_CLAN.clear();

        if (!FILE.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            // The anonymous TypeToken subclass keeps the generic List<Clan> type, so Gson builds
            // Clan objects instead of generic maps.
            Type listType = new TypeToken<List<Clan>>() {}.getType();
            List<Clan> list = GSON.fromJson(reader, listType);
            // Gson returns null for an empty file, which is treated like a missing one.
            if (list != null) {
                for (Clan clan : list) {
                    CLANS.put(clan.getId(), clan);
                    // If two clans in the file list the same member, the later clan in the list
                    // wins the index entry.
                    for (UUID member : clan.getMembers()) {
                        PLAYER_TO_CLAN.put(member, clan.getId());
                    }
                }
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Laden der Clans: ", e);
            GrimForgePaths.keepUnreadable(FILE);
        }
    }
}
