/*
 * Keeps player clans in memory, shows them in three chest menus, turns menu clicks and chat input
 * into clan changes, and mirrors the state into clans.yml and scoreboard glow teams. register sets
 * the data file and plugin, loads the file, registers the listener and starts a once-a-second glow
 * task. State lives in two maps: CLANS keyed by clan id, and PLAYER_TO_CLAN from a player to their
 * clan id. Each membership change (create, accept, leave, disband) updates both maps and then
 * calls save, which rewrites the whole file. Clan creation goes through the icon menu and then
 * either a preset name or the player's next chat message, and both routes end in createClanDirect.
 */
package ac.grimforge.anticheat.bukkit.clan;

import ac.grimforge.anticheat.bukkit.GrimForgeBukkitPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * All state is static, so the single instance made in register exists only to receive the event
 * handlers below.
 */
public class BukkitClanManager implements Listener {

    /**
     * Mutable holder for one clan. members and memberNames run in parallel, as do requests and
     * requestNames. requests is an ordered list because the requests menu puts the request at
     * index n into slot n, and the click handler reads it back by that same index.
     */
    public static class Clan {
        public String id;
        public String name;
        public String tag;
        public UUID owner;
        public String ownerName;
        public Material icon;
        public Set<UUID> members = new HashSet<>();
        public Map<UUID, String> memberNames = new HashMap<>();
        public List<UUID> requests = new ArrayList<>();
        public Map<UUID, String> requestNames = new HashMap<>();

        public Clan(String name, UUID owner, String ownerName, Material icon) {
            // The first eight characters of a random UUID string are its first hex group. That
            // value is the key in CLANS, the section key in clans.yml and the suffix of the glow
            // team name cl_<id>.
            this.id = UUID.randomUUID().toString().substring(0, 8);
            this.name = name;
            // The tag is the name upper-cased and cut to at most four characters. For example,
            // "Dragons" becomes "DRAG" and "abc" becomes "ABC".
            this.tag = name.length() > 4 ? name.substring(0, 4).toUpperCase() : name.toUpperCase();
            this.owner = owner;
            this.ownerName = ownerName;
            this.icon = icon != null ? icon : Material.DRAGON_HEAD;
            // The owner is a member from the start, so a new clan shows one member. load clears
            // this seeded entry and rebuilds the members from the file.
            this.members.add(owner);
            this.memberNames.put(owner, ownerName);
        }
    }

    /**
     * Source of truth for which clans exist, keyed by Clan.id. Concurrent maps are used because
     * the async chat handler reads PENDING_CREATION_ICON off the main thread.
     */
    private static final Map<String, Clan> CLANS = new ConcurrentHashMap<>();
    /**
     * Reverse index from a player to their clan id, so getClanByPlayer needs no scan. It has to
     * change together with Clan.members, or the two views of membership drift apart.
     */
    private static final Map<UUID, String> PLAYER_TO_CLAN = new ConcurrentHashMap<>();
    /**
     * Holds a name passed to openIconSelectorGui. It is taken out when an icon is clicked, which
     * lets the clan be created at once without asking in chat.
     */
    private static final Map<UUID, String> PENDING_CREATION_NAME = new ConcurrentHashMap<>();
    /**
     * Holds an icon chosen while no preset name existed. onPlayerChat removes it on the player's
     * next message, so that one message is used as the clan name or as a cancel.
     */
    public static final Map<UUID, Material> PENDING_CREATION_ICON = new ConcurrentHashMap<>();
    
    /**
     * Both are set in register. Until then save does nothing, and load returns with the maps
     * empty.
     */
    private static File FILE;
    private static GrimForgeBukkitPlugin PLUGIN;

    /**
     * Must run once at plugin enable. Loading comes before the listener and the timer, so neither
     * of them sees the maps empty.
     */
    public static void register(GrimForgeBukkitPlugin plugin) {
        PLUGIN = plugin;
        FILE = new File(plugin.getDataFolder(), "clans.yml");
        load();

        Bukkit.getPluginManager().registerEvents(new BukkitClanManager(), plugin);

        // Aktiviere Glow-Task
        Bukkit.getScheduler().runTaskTimer(plugin, BukkitClanManager::updateClanGlow, 20L, 20L);
    }

    /**
     * Returns null when the player has no mapping, or when the mapped id no longer has a clan in
     * CLANS.
     */
    public static Clan getClanByPlayer(UUID uuid) {
        String id = PLAYER_TO_CLAN.get(uuid);
        return id != null ? CLANS.get(id) : null;
    }

    /**
     * Linear scan with a case-insensitive match, so "Wolves" and "wolves" count as the same clan.
     * createClanDirect uses this to refuse duplicate names.
     */
    public static Clan getClanByName(String name) {
        for (Clan c : CLANS.values()) {
            if (c.name.equalsIgnoreCase(name)) return c;
        }
        return null;
    }

    /* ----------------- GUIs ----------------- */

    public static void openMainGui(Player player) {
        // onInventoryClick picks its branch by searching the open view's title for "CLAN
        // ÜBERSICHT". If the text changes here it must change there too, and the same holds for
        // the other two menu titles.
        Inventory inv = Bukkit.createInventory(null, 54, "§6§l✦ CLAN ÜBERSICHT ✦");

        Clan playerClan = getClanByPlayer(player.getUniqueId());
        // Clans fill slots 0 to 35 in CLANS iteration order. The click handler rebuilds that order
        // from CLANS.values() to map a clicked slot back to a clan, so slot 3 means the fourth
        // clan in that order.
        int slot = 0;

        // Liste aller Clans anzeigen (Slots 0-35)
        for (Clan clan : CLANS.values()) {
            // At most 36 clans are shown. Any further clans stay in the map but get no slot.
            if (slot >= 36) break;
            ItemStack item = new ItemStack(clan.icon != null ? clan.icon : Material.DRAGON_HEAD);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName("§6§lClan: §e§l" + clan.name);
                List<String> lore = new ArrayList<>();
                lore.add("§7Tag: §f[" + clan.tag + "]");
                lore.add("§7Leiter: §e" + clan.ownerName);
                lore.add("§7Mitglieder: §b" + clan.members.size());
                lore.add("");
                // Compares by id, so the marker appears only on the clan the viewer belongs to.
                if (playerClan != null && playerClan.id.equals(clan.id)) {
                    lore.add("§a✔ Dein aktueller Clan");
                } else {
                    if (clan.requests.contains(player.getUniqueId())) {
                        lore.add("§e⏳ Anfrage gesendet (Ausstehend)");
                    } else {
                        lore.add("§a▶ Klicke, um eine Beitrittsanfrage zu senden!");
                    }
                }
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(slot++, item);
        }

        // Trennleiste
        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta gm = glass.getItemMeta();
        if (gm != null) {
            gm.setDisplayName(" ");
            glass.setItemMeta(gm);
        }
        // Slots 36 to 53 are filled with panes first. The my-clan, create and requests items then
        // overwrite slots 45, 49 and 53, and for non-owners slot 53 stays a pane.
        for (int i = 36; i < 54; i++) inv.setItem(i, glass);

        // Mein Clan anzeigen (Slot 45)
        ItemStack myClanItem = new ItemStack(playerClan != null ? playerClan.icon : Material.PLAYER_HEAD);
        ItemMeta mcm = myClanItem.getItemMeta();
        if (mcm != null) {
            if (playerClan != null) {
                mcm.setDisplayName("§a§lDein Clan: §e" + playerClan.name);
                mcm.setLore(List.of(
                        "§7Rolle: " + (playerClan.owner.equals(player.getUniqueId()) ? "§6Leiter" : "§bMitglied"),
                        "§7Mitglieder: §e" + playerClan.members.size(),
                        "§c[Klicke, um Clan zu verlassen]"
                ));
            } else {
                mcm.setDisplayName("§cDu bist in keinem Clan");
            }
            myClanItem.setItemMeta(mcm);
        }
        inv.setItem(45, myClanItem);

        // Clan erstellen (Slot 49)
        ItemStack createItem = new ItemStack(Material.NETHER_STAR);
        ItemMeta cim = createItem.getItemMeta();
        if (cim != null) {
            cim.setDisplayName("§a§l[+ Clan erstellen]");
            cim.setLore(List.of(
                    "§7Klicke, um einen neuen Clan zu gründen!",
                    "§7Wähle dein Clan-Icon & Wunschnamen."
            ));
            createItem.setItemMeta(cim);
        }
        inv.setItem(49, createItem);

        // Anfragen anzeigen (nur für Leiter, Slot 53)
        if (playerClan != null && playerClan.owner.equals(player.getUniqueId())) {
            // Added only for the owner. onInventoryClick slot 53 also goes through
            // openRequestsGui, which checks ownership again.
            ItemStack reqItem = new ItemStack(Material.WRITABLE_BOOK);
            ItemMeta rim = reqItem.getItemMeta();
            if (rim != null) {
                rim.setDisplayName("§e§l[Offene Anfragen: §6" + playerClan.requests.size() + "§e§l]");
                rim.setLore(List.of("§7Klicke, um Beitrittsanfragen anzusehen & anzunehmen!"));
                reqItem.setItemMeta(rim);
            }
            inv.setItem(53, reqItem);
        }

        player.openInventory(inv);
    }

    /**
     * A null or blank preset clears any stale pending name, so an old name from an earlier attempt
     * can't carry over into this creation.
     */
    public static void openIconSelectorGui(Player player, String presetClanName) {
        if (presetClanName != null && !presetClanName.trim().isEmpty()) {
            PENDING_CREATION_NAME.put(player.getUniqueId(), presetClanName.trim());
        } else {
            PENDING_CREATION_NAME.remove(player.getUniqueId());
        }

        // Layout: 27 slots, all panes first, then ten icons placed at the listed middle slots and
        // a back button at slot 18. Clicks on panes or empty slots are ignored by the handler.
        Inventory inv = Bukkit.createInventory(null, 27, "§6§l✦ WÄHLE DEIN CLAN-ICON ✦");

        // Icon Liste
        Material[] icons = {
                Material.DRAGON_HEAD,
                Material.WITHER_SKELETON_SKULL,
                Material.CREEPER_HEAD,
                Material.ZOMBIE_HEAD,
                Material.SKELETON_SKULL,
                Material.PIGLIN_HEAD,
                Material.PLAYER_HEAD,
                Material.TOTEM_OF_UNDYING,
                Material.DIAMOND_SWORD,
                Material.NETHERITE_HELMET
        };

        // Mitte des Inventars (10-16, 21-23)
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 21, 22, 23};

        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta gm = glass.getItemMeta();
        if (gm != null) { gm.setDisplayName(" "); glass.setItemMeta(gm); }
        for (int i = 0; i < 27; i++) inv.setItem(i, glass);

        // The loop runs as long as both arrays have entries. With ten icons and ten slots, every
        // icon gets a slot.
        for (int i = 0; i < icons.length && i < slots.length; i++) {
            ItemStack is = new ItemStack(icons[i]);
            ItemMeta im = is.getItemMeta();
            if (im != null) {
                im.setDisplayName("§e§lIcon: §6" + icons[i].name());
                im.setLore(List.of("§a▶ Klicke, um dieses Icon für deinen Clan zu wählen!"));
                is.setItemMeta(im);
            }
            inv.setItem(slots[i], is);
        }

        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta bm = back.getItemMeta();
        if (bm != null) { bm.setDisplayName("§c« Zurück"); back.setItemMeta(bm); }
        inv.setItem(18, back);

        player.openInventory(inv);
    }

    /**
     * Only the owner gets the menu. Anyone else just gets a chat message and no inventory opens.
     */
    public static void openRequestsGui(Player player) {
        Clan clan = getClanByPlayer(player.getUniqueId());
        if (clan == null || !clan.owner.equals(player.getUniqueId())) {
            player.sendMessage("§c[Clans] Nur der Clan-Leiter kann Anfragen einsehen!");
            return;
        }

        Inventory inv = Bukkit.createInventory(null, 36, "§e§l✦ CLAN ANFRAGEN ✦");
        int slot = 0;

        // Slot n shows clan.requests.get(n). The click handler relies on that same index to pick
        // the applicant, so the list must not be reordered while the menu is open.
        for (UUID reqUuid : clan.requests) {
            if (slot >= 27) break;
            // A request loaded without a stored name is shown with the placeholder "Spieler".
            String name = clan.requestNames.getOrDefault(reqUuid, "Spieler");
            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            ItemMeta meta = skull.getItemMeta();
            if (meta != null) {
                meta.setDisplayName("§e§lAnfrage: §a" + name);
                meta.setLore(List.of(
                        "§a▶ Linksklick: §fAnfrage §aANNEHMEN",
                        "§c▶ Rechtsklick: §fAnfrage §cABLEHNEN"
                ));
                skull.setItemMeta(meta);
            }
            inv.setItem(slot++, skull);
        }

        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta bm = back.getItemMeta();
        if (bm != null) { bm.setDisplayName("§c« Zurück zum Hauptmenü"); back.setItemMeta(bm); }
        // Slot 31 is the back button. The click handler checks for it before treating a slot as a
        // request index.
        inv.setItem(31, back);

        player.openInventory(inv);
    }

    /* ----------------- GLOW TEAMS ----------------- */

    private static void updateClanGlow() {
        // Uses the server's main scoreboard, so these teams are shared with anything else that
        // uses it.
        Scoreboard sb = Bukkit.getScoreboardManager().getMainScoreboard();
        for (Clan clan : CLANS.values()) {
            // Team names are built from the eight-character id, so they come out as cl_ plus that
            // id. The leave handler looks up the same name to remove the team.
            String teamName = "cl_" + clan.id;
            Team team = sb.getTeam(teamName);
            if (team == null) {
                team = sb.registerNewTeam(teamName);
                team.setColor(ChatColor.AQUA);
                // The aqua team color is the color the glow outline takes for entries on this
                // team.
                team.setOption(Team.Option.NAME_TAG_VISIBILITY, Team.OptionStatus.ALWAYS);
            }
            for (UUID member : clan.members) {
                Player p = Bukkit.getPlayer(member);
                // Only online members are touched. A member who is offline is picked up by the
                // first run after they join, about a second later.
                if (p != null && p.isOnline()) {
                    if (!team.hasEntry(p.getName())) {
                        team.addEntry(p.getName());
                    }
                    p.setGlowing(true);
                }
            }
        }
    }

    /* ----------------- LISTENERS ----------------- */

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Every inventory click on the server passes through here. Clicks whose title matches none
        // of the three menus fall through untouched.
        String title = event.getView().getTitle();

        if (title.contains("CLAN ÜBERSICHT")) {
            event.setCancelled(true);
            // Cancelling comes before the player check, so the menu items can never be taken even
            // when the clicker is not a Player.
            if (!(event.getWhoClicked() instanceof Player player)) return;
            // Raw slots number the top inventory first. In this 54-slot menu, clicks in the
            // player's own inventory have raw slots of 54 or more and match no branch.
            int slot = event.getRawSlot();

            if (slot == 49) { // Clan erstellen
                // Creating a clan requires having none, which keeps each player in at most one
                // clan.
                if (getClanByPlayer(player.getUniqueId()) != null) {
                    player.sendMessage("§c[Clans] Du bist bereits in einem Clan! Verlasse zuerst deinen Clan.");
                } else {
                    openIconSelectorGui(player, null);
                }
            } else if (slot == 45) { // Clan verlassen bzw. als Leiter auflösen
                Clan c = getClanByPlayer(player.getUniqueId());
                if (c != null) {
                    // The team is fetched before the branch, because both the disband path and the
                    // leave path need it.
                    Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("cl_" + c.id);
                    // When the owner leaves, the whole clan is dropped: its entry and glow team are
                    // removed and every member is unmapped and stops glowing. A non-owner only
                    // removes themselves.
                    if (c.owner.equals(player.getUniqueId())) {
                        CLANS.remove(c.id);
                        if (team != null) team.unregister();
                        for (UUID mem : c.members) {
                            PLAYER_TO_CLAN.remove(mem);
                            Player p = Bukkit.getPlayer(mem);
                            if (p != null) p.setGlowing(false);
                        }
                        player.sendMessage("§c[Clans] Dein Clan §e" + c.name + " §cwurde aufgelöst!");
                    } else {
                        c.members.remove(player.getUniqueId());
                        c.memberNames.remove(player.getUniqueId());
                        PLAYER_TO_CLAN.remove(player.getUniqueId());
                        if (team != null) team.removeEntry(player.getName());
                        player.setGlowing(false);
                        player.sendMessage("§c[Clans] Du hast den Clan §e" + c.name + " §cverlassen.");
                    }
                    // This save runs in both branches. The menu then reopens and reflects the new
                    // state.
                    save();
                    openMainGui(player);
                }
            } else if (slot == 53) { // Anfragen öffnen
                openRequestsGui(player);
            } else if (slot >= 0 && slot < 36) { // Beitrittsanfrage an Clan senden
                // Rebuilds the same order openMainGui used. For example, with three clans a click
                // on slot 2 picks the third one and slot 5 is ignored.
                List<Clan> clanList = new ArrayList<>(CLANS.values());
                if (slot < clanList.size()) {
                    Clan targetClan = clanList.get(slot);
                    // A player already in a clan can't send requests. The click is silently
                    // ignored and no message is sent.
                    if (getClanByPlayer(player.getUniqueId()) != null) {
                        return;
                    }
                    // Clicking again on a clan that already has your request changes nothing. This
                    // keeps each applicant listed at most once per clan.
                    if (!targetClan.requests.contains(player.getUniqueId())) {
                        targetClan.requests.add(player.getUniqueId());
                        targetClan.requestNames.put(player.getUniqueId(), player.getName());
                        save();
                        player.sendMessage("§a[Clans] Anfrage an Clan §e" + targetClan.name + " §fgesendet!");
                        // Benachrichtige den Leiter, falls online
                        Player owner = Bukkit.getPlayer(targetClan.owner);
                        // The owner is notified only if Bukkit.getPlayer finds them online. An
                        // offline owner sees the request later in the requests menu.
                        if (owner != null) {
                            owner.sendMessage("§6[Clans] §e" + player.getName() + " §fmöchte deinem Clan beitreten! (/clan anfragen)");
                        }
                        openMainGui(player);
                    }
                }
            }
        } else if (title.contains("WÄHLE DEIN CLAN-ICON")) {
            event.setCancelled(true);
            if (!(event.getWhoClicked() instanceof Player player)) return;
            int slot = event.getRawSlot();

            // Slot 18 is the back button and is checked before the item type. Reaching the main
            // menu this way leaves any pending name in PENDING_CREATION_NAME.
            if (slot == 18) { openMainGui(player); return; }

            ItemStack clicked = event.getCurrentItem();
            // The chosen icon is simply the clicked item's material. Panes and empty slots are
            // skipped, so only the placed icons lead on.
            if (clicked == null || clicked.getType() == Material.GRAY_STAINED_GLASS_PANE || clicked.getType() == Material.AIR) return;

            // The pending name is removed on every icon choice. A preset name is used at most
            // once.
            String presetName = PENDING_CREATION_NAME.remove(player.getUniqueId());
            // The menu closes before creation, since createClanDirect and the chat prompt both
            // reopen or need the chat.
            player.closeInventory();

            if (presetName != null && !presetName.trim().isEmpty()) {
                createClanDirect(player, presetName.trim(), clicked.getType());
            } else {
                // Without a name, the icon is parked until the player's next chat message, which
                // onPlayerChat consumes.
                PENDING_CREATION_ICON.put(player.getUniqueId(), clicked.getType());
                player.sendMessage("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7e\u00a7lCLAN ERSTELLEN \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                player.sendMessage("§a✔ Icon gewählt: §b" + clicked.getType().name());
                player.sendMessage("§fBitte schreibe jetzt deinen gewünschten §e§lClan-Namen §fin den Chat:");
                player.sendMessage("§7(Tippe §c/clan §7oder §cabbrechen §7zum Abbrechen)");
                player.sendMessage("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
            }
        } else if (title.contains("CLAN ANFRAGEN")) {
            event.setCancelled(true);
            if (!(event.getWhoClicked() instanceof Player player)) return;
            int slot = event.getRawSlot();

            // Slot 31 is the back button. It is handled before the ownership check, so it works
            // for anyone who has the menu open.
            if (slot == 31) { openMainGui(player); return; }

            // Ownership is checked again on each click. A player who is no longer owner can't
            // accept or reject from a menu they still have open.
            Clan clan = getClanByPlayer(player.getUniqueId());
            if (clan == null || !clan.owner.equals(player.getUniqueId())) return;

            // The slot doubles as the index into requests. Slots past the list end,
            // bottom-inventory slots and the back button fall outside this range.
            if (slot >= 0 && slot < clan.requests.size()) {
                UUID applicant = clan.requests.get(slot);
                String applicantName = clan.requestNames.getOrDefault(applicant, "Spieler");

                // A left click moves the applicant into members and PLAYER_TO_CLAN, unless the
                // applicant joined another clan after asking: then the request is only dropped. A
                // right click only drops the request.
                if (event.isLeftClick()) { // Annehmen
                    clan.requests.remove(applicant);
                    clan.requestNames.remove(applicant);
                    // The request is removed first, then the applicant's current clan is checked.
                    // A stale request from someone already in a clan is consumed without adding
                    // them, so nobody ends up mapped to two clans.
                    if (getClanByPlayer(applicant) != null) {
                        save();
                        player.sendMessage("§c[Clans] §e" + applicantName + " §cist bereits in einem Clan!");
                        openRequestsGui(player);
                        return;
                    }
                    clan.members.add(applicant);
                    clan.memberNames.put(applicant, applicantName);
                    PLAYER_TO_CLAN.put(applicant, clan.id);
                    save();
                    player.sendMessage("§a[Clans] §e" + applicantName + " §fwurde in den Clan aufgenommen!");
                    // The welcome message goes only to an online applicant. Their glow is applied
                    // by the next glow task run.
                    Player ap = Bukkit.getPlayer(applicant);
                    if (ap != null) {
                        ap.sendMessage("§a[Clans] Du wurdest in den Clan §e" + clan.name + " §aaufgenommen!");
                    }
                    openRequestsGui(player);
                } else if (event.isRightClick()) { // Ablehnen
                    clan.requests.remove(applicant);
                    clan.requestNames.remove(applicant);
                    save();
                    player.sendMessage("§c[Clans] Anfrage von §e" + applicantName + " §cabgelehnt.");
                    openRequestsGui(player);
                }
            }
        }
    }

    /**
     * The glow is saved with the player, so a member whose clan was dissolved while they were
     * offline would keep it; it is taken off at join. Members get it back from the glow task.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Runs for every join and only turns glow off. Members are left alone so that the glow
        // task can add them again.
        if (getClanByPlayer(event.getPlayer().getUniqueId()) == null) event.getPlayer().setGlowing(false);
    }

    /**
     * LOWEST priority makes this handler run before others, so it cancels the name message before
     * other chat listeners or the broadcast see it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Removing rather than reading makes the wait one-shot. Only the first message after the
        // icon choice is taken as a name, even if creation then fails.
        Material chosenIcon = PENDING_CREATION_ICON.remove(player.getUniqueId());
        if (chosenIcon != null) {
            event.setCancelled(true);
            String clanName = event.getMessage().trim();
            // "abbrechen" or "cancel" in any case ends creation. The icon is already removed, so
            // nothing is left pending.
            if (clanName.equalsIgnoreCase("abbrechen") || clanName.equalsIgnoreCase("cancel")) {
                player.sendMessage("§c[Clans] Clan-Erstellung abgebrochen.");
                return;
            }
            // The chat event is async. Creation is moved to the main thread because it changes
            // shared state, saves, plays a sound and opens an inventory through Bukkit.
            Bukkit.getScheduler().runTask(PLUGIN, () -> {
                createClanDirect(player, clanName, chosenIcon);
            });
        }
    }

    /**
     * Shared end of both creation routes. It returns false after telling the player why, or true
     * once the clan is stored, saved and the main menu is reopened.
     */
    public static boolean createClanDirect(Player player, String clanName, Material icon) {
        // The checks run in a fixed order: existing membership, then taken name, then length. A
        // player already in a clan sees only that message, whatever the name.
        if (getClanByPlayer(player.getUniqueId()) != null) {
            player.sendMessage("§c[Clans] Du bist bereits in einem Clan!");
            return false;
        }
        if (getClanByName(clanName) != null) {
            player.sendMessage("§c[Clans] Ein Clan mit dem Namen '§e" + clanName + "§c' existiert bereits!");
            return false;
        }
        // Length counts Java chars after trimming by the callers. "ab" is refused and "Wolves" (6)
        // passes; 3 and 16 are both allowed.
        if (clanName.length() < 3 || clanName.length() > 16) {
            player.sendMessage("§c[Clans] Der Clan-Name muss zwischen 3 und 16 Zeichen lang sein!");
            return false;
        }
        // The creator becomes owner and first member, and the clan is registered under its new id
        // in both maps before saving.
        Clan newClan = new Clan(clanName, player.getUniqueId(), player.getName(), icon);
        CLANS.put(newClan.id, newClan);
        PLAYER_TO_CLAN.put(player.getUniqueId(), newClan.id);
        save();
        player.sendMessage("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        player.sendMessage("§a§l[Clans] §fClan §e§l" + clanName + " §aerfolgreich erstellt!");
        player.sendMessage("§7✦ Clan-Icon: §b" + icon.name());
        player.sendMessage("§7✦ Öffne das Clan-Menü jederzeit mit §e/clan");
        player.sendMessage("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
        openMainGui(player);
        return true;
    }

    /* ----------------- SAVE / LOAD ----------------- */

    private static void save() {
        // Before register runs there is no file to write, so changes stay in memory.
        if (FILE == null) return;
        try {
            // A fresh configuration is built each time, so the written file holds exactly the
            // current CLANS. Disbanded clans drop out because they are no longer iterated.
            FileConfiguration cfg = new YamlConfiguration();
            for (Clan c : CLANS.values()) {
                String p = "clans." + c.id + ".";
                cfg.set(p + "name", c.name);
                cfg.set(p + "tag", c.tag);
                cfg.set(p + "owner", c.owner.toString());
                cfg.set(p + "ownerName", c.ownerName);
                // The icon is stored by enum name, which load turns back with Material.valueOf.
                cfg.set(p + "icon", c.icon.name());

                List<String> memList = new ArrayList<>();
                for (UUID u : c.members) memList.add(u.toString());
                cfg.set(p + "members", memList);
                cfg.set(p + "memberNames", c.memberNames);

                List<String> reqList = new ArrayList<>();
                for (UUID u : c.requests) reqList.add(u.toString());
                cfg.set(p + "requests", reqList);
                cfg.set(p + "requestNames", c.requestNames);
            }
            // Errors are only printed. The in-memory state stays as it is even if writing fails.
            cfg.save(FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void load() {
        // Both maps are cleared before the file check, so a missing file leaves an empty clan
        // list.
        CLANS.clear();
        PLAYER_TO_CLAN.clear();
        if (FILE == null || !FILE.exists()) return;
        try {
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(FILE);
            if (cfg.contains("clans")) {
                // Each key under clans is a clan id. The saved id replaces the random one the
                // constructor made, so team names and keys stay the same across restarts.
                for (String id : cfg.getConfigurationSection("clans").getKeys(false)) {
                    String p = "clans." + id + ".";
                    String name = cfg.getString(p + "name");
                    UUID owner = UUID.fromString(cfg.getString(p + "owner"));
                    String ownerName = cfg.getString(p + "ownerName");
                    // A missing icon defaults to DRAGON_HEAD. An unknown name throws, and the
                    // single catch below then stops the loop, keeping only the clans already put.
                    Material icon = Material.valueOf(cfg.getString(p + "icon", "DRAGON_HEAD"));
                    Clan clan = new Clan(name, owner, ownerName, icon);
                    clan.id = id;
                    clan.tag = cfg.getString(p + "tag", clan.tag);
                    // The constructor seeded the owner as member. Clearing makes the saved member
                    // list the only source.
                    clan.members.clear();
                    clan.memberNames.clear();
                    for (String s : cfg.getStringList(p + "members")) {
                        UUID u = UUID.fromString(s);
                        clan.members.add(u);
                        // PLAYER_TO_CLAN is rebuilt from the member lists. After loading, the
                        // reverse index agrees with Clan.members.
                        PLAYER_TO_CLAN.put(u, id);
                    }
                    if (cfg.contains(p + "memberNames")) {
                        for (String key : cfg.getConfigurationSection(p + "memberNames").getKeys(false)) {
                            clan.memberNames.put(UUID.fromString(key), cfg.getString(p + "memberNames." + key));
                        }
                    }
                    clan.requests.clear();
                    clan.requestNames.clear();
                    for (String s : cfg.getStringList(p + "requests")) {
                        clan.requests.add(UUID.fromString(s));
                    }
                    if (cfg.contains(p + "requestNames")) {
                        for (String key : cfg.getConfigurationSection(p + "requestNames").getKeys(false)) {
                            clan.requestNames.put(UUID.fromString(key), cfg.getString(p + "requestNames." + key));
                        }
                    }
                    // The clan goes into CLANS only after all its parts have been read, so a clan
                    // whose data throws partway is never added.
                    CLANS.put(id, clan);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
