/*
 * Runs the plugin's entry point on a Bukkit server: onEnable wires up the feature managers,
 * plugin-message channels and command executors, then the class serves as the join and chat
 * listener and as the single command dispatcher. It first sets the static instance, because
 * sendLivesSync sends through it. Two static maps are shared by every handler: CONFIGURED_RANKS
 * holds display data per upper-case rank id, and PLAYER_RANKS holds the ranks assigned with /rank.
 * Tab-list names and chat lines are built from these maps. Each lookup falls back to ADMIN for
 * operators and SPIELER for everyone else.
 */
package ac.grimforge.anticheat.bukkit;

import ac.grimforge.anticheat.bukkit.clan.BukkitClanManager;
import ac.grimforge.anticheat.bukkit.combat.BukkitCombatManager;
import ac.grimforge.anticheat.bukkit.duel.BukkitDuelManager;
import ac.grimforge.anticheat.bukkit.grave.BukkitGraveManager;
import ac.grimforge.anticheat.bukkit.helden.BukkitCustomItems;
import ac.grimforge.anticheat.bukkit.helden.BukkitLivesManager;
import ac.grimforge.anticheat.bukkit.playtime.BukkitPlaytimeManager;
import ac.grimforge.anticheat.bukkit.safezone.BukkitSafeZoneManager;
import ac.grimforge.anticheat.bukkit.vanish.BukkitVanishManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Is both the listener for join and chat and the executor for every command bound in onEnable.
 * onCommand picks a branch from the command's name.
 */
public class GrimForgeBukkitPlugin extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Is assigned at the start of onEnable and read by getInstance and by sendLivesSync, which
     * uses it as the sending plugin. Before enable it is null.
     */
    private static GrimForgeBukkitPlugin instance;

    /**
     * Holds one rank's display data. The constructor upper-cases the id so it matches the map
     * keys. It turns every & in prefix and color into §, so "&c[VIP] " becomes "§c[VIP] ". A null
     * prefix becomes "" and a null color becomes "§f".
     */
    public static class CustomBukkitRank {
        public String id;
        public String name;
        public String prefix;
        public String color;
        /**
         * Defaults to 10 when the config leaves it out. The built-in ranks use 100, 90, 88, 80 and
         * 10.
         */
        public int priority;

        public CustomBukkitRank(String id, String name, String prefix, String color, int priority) {
            this.id = id.toUpperCase();
            this.name = name;
            this.prefix = prefix != null ? prefix.replace("&", "§") : "";
            this.color = color != null ? color.replace("&", "§") : "§f";
            this.priority = priority;
        }
    }

    /**
     * Is keyed by upper-case rank id. A concurrent map is used because the chat handler runs on an
     * async thread and reads this map while /rank reload may be clearing and refilling it on the
     * main thread.
     */
    private static final Map<String, CustomBukkitRank> CONFIGURED_RANKS = new ConcurrentHashMap<>();
    /**
     * Maps a player's UUID to the upper-cased rank string given by /rank. It lives only in this
     * static map, and the string need not match any configured rank.
     */
    private static final Map<UUID, String> PLAYER_RANKS = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        // Is set before anything else, so that getInstance and sendLivesSync have a plugin object
        // for the rest of startup.
        instance = this;

        try {
            // Calls saveDefaultConfig only when the jar bundles a config.yml, and that call leaves
            // an existing file alone. If anything fails, a warning is logged and startup goes on.
            // loadRanksFromConfig still adds the five built-in ranks.
            if (getResource("config.yml") != null) {
                saveDefaultConfig();
            }
        } catch (Exception e) {
            getLogger().warning("[GrimForge] Konnte config.yml nicht speichern: " + e.getMessage());
        }

        getLogger().info("=================================================");
        getLogger().info("  GrimForge & Helden 2 - Vollstaendiges Plugin!  ");
        getLogger().info("  Combat, SafeZones, Clans, Ränge, Spielzeit...  ");
        getLogger().info("  Lebensretter, Amulette, Event-Kompass, Leben  ");
        getLogger().info("=================================================");

        // Registers this object, so onPlayerJoin and onPlayerChat receive events.
        Bukkit.getPluginManager().registerEvents(this, this);
        // Bukkit refuses to send on a channel that has not been registered as outgoing, so
        // sendLivesSync depends on this line.
        Bukkit.getMessenger().registerOutgoingPluginChannel(this, "grimforge:main");
        // A message of type byte 6 on this channel opens the clan main menu for the sending player;
        // the mod client sends other types here too (its resource-pack list is type 1).
        Bukkit.getMessenger().registerIncomingPluginChannel(this, "grimforge:main", (channel, player, message) -> {
            // The length check runs before message[0] is read, so an empty payload is ignored
            // instead of throwing.
            if (channel.equals("grimforge:main") && message.length > 0 && message[0] == 6) {
                BukkitClanManager.openMainGui(player);
            }
        });

        // Alle Manager registrieren
        BukkitLivesManager.register(this);
        BukkitCustomItems.register(this);
        BukkitCombatManager.register(this);
        BukkitSafeZoneManager.register(this);
        BukkitClanManager.register(this);
        BukkitPlaytimeManager.register(this);
        BukkitGraveManager.register(this);
        BukkitDuelManager.register(this);
        BukkitVanishManager.register(this);

        // Runs after every manager has registered and before the executors are bound, so /rank
        // list and /rank assignments see the rank table as soon as commands work.
        loadRanksFromConfig();

        // onCommand switches on cmd.getName(), which is the primary name. Any alias a command
        // declares therefore lands in the same branch as the command itself.
        String[] cmds = {"clan", "clans", "rank", "rang", "safezone", "combat", "playtime", "duel",
                "invsee", "report", "calladmin", "vanish", "lifesaver", "amulet", "event", "lives",
                "leben", "setlives", "revive", "eventcompass"};
        for (String c : cmds) {
            // getCommand returns null for a name the plugin does not declare. Such a name is
            // skipped instead of causing a NullPointerException.
            if (getCommand(c) != null) getCommand(c).setExecutor(this);
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("[GrimForge] Plugin deaktiviert.");
    }

    public static GrimForgeBukkitPlugin getInstance() {
        return instance;
    }

    /**
     * Builds a five-byte message: type byte 3, then the lives count as a big-endian int from
     * DataOutputStream. For example, lives = 2 gives 03 00 00 00 02. Every exception is swallowed,
     * so a send that fails, for example while instance is still null, gives no message at all.
     */
    public static void sendLivesSync(Player player, int lives) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(3); // Datenbyte 3: Leben-Sync
            dos.writeInt(lives);
            player.sendPluginMessage(instance, "grimforge:main", baos.toByteArray());
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the rank table from scratch. It clears the map, creates a CustomBukkitRank for each
     * direct child of "ranks" using the defaults below, and then adds built-in ranks only for ids
     * still missing. Config entries can therefore override OWNER, ADMIN, DEV, MOD and SPIELER but
     * cannot remove them. For example, a key "vip" with only a prefix gives id VIP, name "vip",
     * color "§f" and priority 10.
     */
    @SuppressWarnings("deprecation")
    public void loadRanksFromConfig() {
        CONFIGURED_RANKS.clear();
        ConfigurationSection sec = getConfig().getConfigurationSection("ranks");
        if (sec != null) {
            // getKeys(false) returns only the top-level rank keys. Their fields are read by path,
            // as in "vip.prefix".
            for (String key : sec.getKeys(false)) {
                String name = sec.getString(key + ".name", key);
                String prefix = sec.getString(key + ".prefix", "");
                String color = sec.getString(key + ".color", "&f");
                int prio = sec.getInt(key + ".priority", 10);
                // Stores the key upper-cased, so "Admin" and "ADMIN" in the config share one entry
                // and the one read later overwrites the other.
                CONFIGURED_RANKS.put(key.toUpperCase(), new CustomBukkitRank(key, name, prefix, color, prio));
            }
        }

        // These checks run after the config has been read, so the hard-coded ranks act only as
        // fallbacks.
        if (!CONFIGURED_RANKS.containsKey("OWNER")) CONFIGURED_RANKS.put("OWNER", new CustomBukkitRank("OWNER", "Owner", "§4§l[Owner] ", "§4", 100));
        if (!CONFIGURED_RANKS.containsKey("ADMIN")) CONFIGURED_RANKS.put("ADMIN", new CustomBukkitRank("ADMIN", "Admin", "§c§l[Admin] ", "§c", 90));
        if (!CONFIGURED_RANKS.containsKey("DEV")) CONFIGURED_RANKS.put("DEV", new CustomBukkitRank("DEV", "Dev", "§e§l[Dev] ", "§e", 88));
        if (!CONFIGURED_RANKS.containsKey("MOD")) CONFIGURED_RANKS.put("MOD", new CustomBukkitRank("MOD", "Mod", "§2§l[Mod] ", "§a", 80));
        if (!CONFIGURED_RANKS.containsKey("SPIELER")) CONFIGURED_RANKS.put("SPIELER", new CustomBukkitRank("SPIELER", "Spieler", "", "§f", 10));

        // The count includes the built-in ranks, so a config with no "ranks" section logs 5.
        getLogger().info("[GrimForge] " + CONFIGURED_RANKS.size() + " Ränge aus config.yml geladen!");
    }

    /**
     * Sets the tab-list name to prefix + color + name + " " + the lives display. An assigned rank
     * takes precedence; otherwise operators get ADMIN and everyone else gets SPIELER. With the
     * default ranks, an operator with no assignment shows as "§c§l[Admin] §c<name> " followed by
     * the lives display. It is called on join, after a /rank assignment, and for every online
     * player on /rank reload.
     */
    @SuppressWarnings("deprecation")
    public void updatePlayerRankDisplay(Player player) {
        String rank = PLAYER_RANKS.getOrDefault(player.getUniqueId(), player.isOp() ? "ADMIN" : "SPIELER");
        String prefix = getRankPrefix(rank);
        String color = getRankColor(rank);

        // Füge die aktuellen Leben an den Spielernamen an!
        String livesDisplay = BukkitLivesManager.getLivesDisplay(player.getUniqueId());

        player.setPlayerListName(prefix + color + player.getName() + " " + livesDisplay);
    }

    /**
     * Looks the rank up case-insensitively. A null rank or an id with no configured rank returns
     * "", so an unknown rank given by /rank shows no prefix.
     */
    public String getRankPrefix(String rank) {
        if (rank == null) return "";
        CustomBukkitRank r = CONFIGURED_RANKS.get(rank.toUpperCase());
        return r != null ? r.prefix : "";
    }

    /**
     * Returns white "§f" for a null or unknown rank, matching the default used in the constructor.
     */
    public String getRankColor(String rank) {
        if (rank == null) return "§f";
        CustomBukkitRank r = CONFIGURED_RANKS.get(rank.toUpperCase());
        return r != null ? r.color : "§f";
    }

    /**
     * Sets the tab-list name and sends a greeting. It then syncs the lives count once right away
     * and once more after a delay.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        updatePlayerRankDisplay(player);
        player.sendMessage("§6§l[Hero Attack] §aWillkommen auf dem Server!");

        // Beim Join die Leben sicher erneut synchronisieren (mit leichter Verzögerung)
        int lives = BukkitLivesManager.getLives(player.getUniqueId());
        sendLivesSync(player, lives);
        // The delayed resend 20 ticks (about one second) later reads the count again, so a change
        // in between is not overwritten on the client.
        Bukkit.getScheduler().runTaskLater(this, () -> sendLivesSync(player, BukkitLivesManager.getLives(player.getUniqueId())), 20L);
    }

    /**
     * Bukkit runs the format through String.format with the display name and the message. Because
     * this handler puts the message text straight into the format, every % is doubled, so "100%"
     * becomes "100%%" and is shown as "100%" instead of breaking the formatting. Handlers that
     * change the message later have no effect on the line shown, because the format no longer
     * contains the message placeholder.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        String rank = PLAYER_RANKS.getOrDefault(player.getUniqueId(), player.isOp() ? "ADMIN" : "SPIELER");
        String prefix = getRankPrefix(rank);
        String color = getRankColor(rank);
        event.setFormat(prefix + color + player.getName() + " §8» §f" + event.getMessage().replace("%", "%%"));
    }

    /**
     * Every branch returns true, unknown names included, so Bukkit never prints a command's usage
     * text. Most player-only branches do nothing silently for console senders.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        String name = cmd.getName().toLowerCase();

        if (name.equals("clan") || name.equals("clans")) {
            if (sender instanceof Player p) {
                // "/clan anfragen" opens the requests menu. Any other argument, or none, opens the
                // main menu.
                if (args.length > 0 && args[0].equalsIgnoreCase("anfragen")) {
                    BukkitClanManager.openRequestsGui(p);
                } else {
                    // Opening the menu cancels a clan creation that waits for its name, as "abbrechen" does.
                    if (BukkitClanManager.PENDING_CREATION_ICON.remove(p.getUniqueId()) != null) {
                        p.sendMessage("§c[Clans] Clan-Erstellung abgebrochen.");
                    }
                    BukkitClanManager.openMainGui(p);
                }
            }
            return true;
        }

        if (name.equals("combat") || name.equals("combattest")) {
            // "test" is handled only for players. From the console, neither branch runs and the
            // command prints nothing.
            if (args.length > 0 && args[0].equalsIgnoreCase("test") && sender instanceof Player p) {
                BukkitCombatManager.handleCombatTestCommand(p);
            } else if (sender instanceof Player p) {
                boolean inCombat = BukkitCombatManager.isInCombat(p.getUniqueId());
                p.sendMessage("§6§l[Combat] §fStatus: " + (inCombat ? "§c§lIM KAMPF" : "§aNicht im Kampf"));
                p.sendMessage("§7Tippe §e/combat test §7f\u00fcr einen Test.");
            }
            return true;
        }

        if (name.equals("safezone")) {
            // The permission check comes before the help text, so senders without the permission
            // see only the refusal.
            if (!sender.hasPermission("grimforge.admin")) {
                sender.sendMessage("§cDazu hast du keine Rechte!");
                return true;
            }
            if (args.length == 0) {
                sender.sendMessage("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7e\u00a7lSAFEZONE BEFEHLE \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                sender.sendMessage("§e/safezone create <Name> [Radius] §7- Neue Zone erstellen");
                sender.sendMessage("§e/safezone delete <Name> §7- Zone löschen");
                sender.sendMessage("§e/safezone list §7- Alle Zonen auflisten");
                sender.sendMessage("§e/safezone tp <Name> §7- Zu einer Zone teleportieren");
                sender.sendMessage("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                return true;
            }
            // create needs a player because the zone's center is the sender's current location.
            // From the console, "create" matches no later branch and ends in the silent return
            // true.
            if (args[0].equalsIgnoreCase("create") && sender instanceof Player p) {
                if (args.length < 2) {
                    p.sendMessage("§eBenutzung: §f/safezone create <Name> [Radius]");
                    return true;
                }
                String zName = args[1];
                double rad;
                try {
                    // The radius defaults to 50.0 when no third argument is given. "/safezone
                    // create Spawn 30" gives a radius of 30.0, reported as "30.0m". A third
                    // argument that is not a number shows the usage line.
                    rad = args.length >= 3 ? Double.parseDouble(args[2]) : 50.0;
                } catch (NumberFormatException e) {
                    p.sendMessage("§eBenutzung: §f/safezone create <Name> [Radius]");
                    return true;
                }
                BukkitSafeZoneManager.createZone(zName, p.getLocation(), rad);
                p.sendMessage("§a[SafeZone] §fZone §e" + zName + " §ferfolgreich mit Radius §b" + rad + "m §aerstellt!");
                return true;
            }
            if (args[0].equalsIgnoreCase("delete")) {
                if (args.length < 2) {
                    sender.sendMessage("§eBenutzung: §f/safezone delete <Name>");
                    return true;
                }
                // deleteZone's boolean decides between the success and not-found messages.
                if (BukkitSafeZoneManager.deleteZone(args[1])) {
                    sender.sendMessage("§a[SafeZone] Zone §e" + args[1] + " §agelöscht.");
                } else {
                    sender.sendMessage("§c[SafeZone] Zone nicht gefunden.");
                }
                return true;
            }
            if (args[0].equalsIgnoreCase("list")) {
                sender.sendMessage("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7e\u00a7lAKTIVE SAFEZONES \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                // Unlike create and tp, list works from the console too.
                for (BukkitSafeZoneManager.SafeZone sz : BukkitSafeZoneManager.getAllZones()) {
                    sender.sendMessage("§7• §e" + sz.name + " §7(Radius: §b" + sz.radius + "m§7, Welt: " + sz.worldName + ")");
                }
                sender.sendMessage("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                return true;
            }
            if (args[0].equalsIgnoreCase("tp") && sender instanceof Player p) {
                if (args.length < 2) {
                    p.sendMessage("§eBenutzung: §f/safezone tp <Name>");
                    return true;
                }
                BukkitSafeZoneManager.SafeZone sz = BukkitSafeZoneManager.getSafeZone(args[1]);
                // Teleports only when both the zone and its center exist. Otherwise it shows the
                // same not-found message.
                if (sz != null && sz.getCenter() != null) {
                    p.teleport(sz.getCenter());
                    p.sendMessage("§a[SafeZone] Teleportiert zu §e" + sz.name);
                } else {
                    p.sendMessage("§c[SafeZone] Zone nicht gefunden.");
                }
                return true;
            }
            // An unrecognised subcommand ends here without any output.
            return true;
        }

        if (name.equals("playtime") || name.equals("spielzeit")) {
            // A sender without the permission who types "toggle" matches neither admin branch and
            // sees their own playtime instead.
            if (args.length > 0 && args[0].equalsIgnoreCase("toggle") && sender.hasPermission("grimforge.admin")) {
                boolean now = !BukkitPlaytimeManager.isEnabled();
                BukkitPlaytimeManager.setEnabled(now);
                sender.sendMessage("§6[Spielzeit] §fSpielzeit-Limit: " + (now ? "§aAKTIV" : "§cDEAKTIVIERT"));
                return true;
            }
            // "reset" without a name, or typed by a non-admin, falls through to the status
            // display. A name that is not online gets no reply.
            if (args.length > 0 && args[0].equalsIgnoreCase("reset") && sender.hasPermission("grimforge.admin") && args.length >= 2) {
                Player target = Bukkit.getPlayer(args[1]);
                if (target != null) {
                    BukkitPlaytimeManager.resetPlayer(target.getUniqueId());
                    sender.sendMessage("§a[Spielzeit] Spielzeit für §e" + target.getName() + " §azurückgesetzt!");
                }
                return true;
            }
            if (sender instanceof Player p) {
                // The remaining seconds come from the playtime manager, and formatTime turns them
                // into the text shown.
                int rem = BukkitPlaytimeManager.getRemainingSeconds(p.getUniqueId());
                p.sendMessage("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7e\u00a7lDEINE SPIELZEIT \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                p.sendMessage("§fVerbleibend heute: §b" + BukkitPlaytimeManager.formatTime(rem));
                p.sendMessage("§fStatus: " + (BukkitPlaytimeManager.isEnabled() ? "§aAktiv (5 Stunden Limit)" : "§cDeaktiviert"));
                p.sendMessage("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
            }
            return true;
        }

        if (name.equals("rank") || name.equals("rang")) {
            if (!sender.hasPermission("grimforge.admin")) {
                sender.sendMessage("§cDazu hast du keine Rechte!");
                return true;
            }
            // reloadConfig re-reads the file from disk first, so loadRanksFromConfig sees the
            // edits. The online players' tab names are then refreshed. Chat needs no refresh
            // because it looks ranks up on every message.
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                reloadConfig();
                loadRanksFromConfig();
                for (Player p : Bukkit.getOnlinePlayers()) updatePlayerRankDisplay(p);
                sender.sendMessage("§a[GrimForge] Ränge aus config.yml neu geladen!");
                return true;
            }
            if (args.length > 0 && args[0].equalsIgnoreCase("list")) {
                sender.sendMessage("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7e\u00a7lREGISTRIERTE R\u00c4NGE \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                // Ranks are listed in map order, not by priority.
                for (CustomBukkitRank r : CONFIGURED_RANKS.values()) {
                    sender.sendMessage("§7• §e" + r.id + " §7| Prefix: " + (r.prefix.isEmpty() ? "§8(kein)" : r.prefix) + " §7| Farbe: " + r.color + r.name);
                }
                sender.sendMessage("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                return true;
            }
            // "reload" and "list" are checked first, so "/rank reload X" reloads instead of giving
            // a player named reload the rank X. Only online players can be assigned. Any text is
            // accepted as a rank, and an unknown one gives an empty prefix and white color.
            if (args.length >= 2) {
                Player target = Bukkit.getPlayer(args[0]);
                if (target != null) {
                    String targetRank = args[1].toUpperCase();
                    PLAYER_RANKS.put(target.getUniqueId(), targetRank);
                    updatePlayerRankDisplay(target);
                    sender.sendMessage("§a[GrimForge] §fDem Spieler §e" + target.getName() + " §fwurde der Rang " + getRankPrefix(targetRank) + targetRank + " §fzugewiesen!");
                    target.sendMessage("§a[GrimForge] §fDein Rang wurde auf " + getRankPrefix(targetRank) + targetRank + " §fge\u00e4ndert!");
                } else {
                    sender.sendMessage("§cSpieler ist aktuell offline.");
                }
                return true;
            }
            sender.sendMessage("§eBenutzung: §f/rank <Spieler> <Rang> §7oder §f/rank reload");
            return true;
        }

        // Leben Spielbefehle
        if (name.equals("lives") || name.equals("leben")) {
            // Only senders with the permission can name another player. Other senders' arguments
            // are ignored and they see their own lives. A console sender without a name gets "not
            // found".
            Player target = args.length > 0 && sender.hasPermission("grimforge.admin") ? Bukkit.getPlayer(args[0]) : (sender instanceof Player p ? p : null);
            if (target != null) {
                int lives = BukkitLivesManager.getLives(target.getUniqueId());
                sender.sendMessage("§6§l[Hero Attack] §fLeben von §e" + target.getName() + "§f: " + BukkitLivesManager.getLivesDisplay(target.getUniqueId()) + " §7(" + lives + "/3)");
            } else {
                sender.sendMessage("§cSpieler nicht gefunden.");
            }
            return true;
        }

        if (name.equals("setlives")) {
            // Senders without the permission get the usage line, not a permission message.
            if (!sender.hasPermission("grimforge.admin") || args.length < 2) {
                sender.sendMessage("§eBenutzung: §f/setlives <Spieler> <1-3>");
                return true;
            }
            Player target = Bukkit.getPlayer(args[0]);
            int amount;
            try {
                // The parsed value goes to setLives unchanged. This branch does not check the 1-3
                // shown in the usage text.
                amount = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                sender.sendMessage("§eBenutzung: §f/setlives <Spieler> <1-3>");
                return true;
            }
            if (target != null) {
                BukkitLivesManager.setLives(target.getUniqueId(), amount);
                sender.sendMessage("§a[Hero Attack] Leben von §e" + target.getName() + " §fauf §6" + amount + " §fgesetzt.");
            } else {
                sender.sendMessage("§cSpieler nicht gefunden.");
            }
            return true;
        }

        if (name.equals("revive")) {
            if (!sender.hasPermission("grimforge.admin") || args.length < 1) {
                sender.sendMessage("§eBenutzung: §f/revive <Spieler>");
                return true;
            }
            Player target = Bukkit.getPlayer(args[0]);
            if (target != null) {
                // Revive sets the target to MAX_LIVES.
                BukkitLivesManager.setLives(target.getUniqueId(), BukkitLivesManager.MAX_LIVES);
                sender.sendMessage("§a[Hero Attack] Spieler §e" + target.getName() + " §awurde wiederbelebt mit 3 Leben!");
                target.sendMessage("§a§l[Hero Attack] §fDu wurdest von einem Admin wiederbelebt!");
                target.playSound(target.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1, 1);
            } else {
                sender.sendMessage("§cSpieler nicht gefunden.");
            }
            return true;
        }

        // Duell Befehle
        if (name.equals("duel") || name.equals("duell")) {
            if (sender instanceof Player p) {
                if (args.length < 1) {
                    p.sendMessage("§eBenutzung: §f/duel <Spieler> §7oder §f/duel accept <Spieler>");
                    return true;
                }
                // "/duel accept" with no name does not match here, so the lookup below searches
                // for a player called "accept".
                if (args[0].equalsIgnoreCase("accept") && args.length >= 2) {
                    Player target = Bukkit.getPlayer(args[1]);
                    if (target != null) BukkitDuelManager.acceptRequest(p, target);
                    return true;
                }
                Player target = Bukkit.getPlayer(args[0]);
                // Challenging yourself gets the same not-found message as a missing player.
                if (target != null && !target.equals(p)) {
                    BukkitDuelManager.sendRequest(p, target);
                } else {
                    p.sendMessage("§cSpieler nicht gefunden.");
                }
            }
            return true;
        }

        // Vanish Befehle
        if (name.equals("vanish") || name.equals("v")) {
            // Senders without the permission, or from the console, are ignored without a reply.
            if (sender.hasPermission("grimforge.admin") && sender instanceof Player p) {
                BukkitVanishManager.toggleVanish(p);
            }
            return true;
        }

        // Inventar eines Spielers ansehen (/invsee)
        if (name.equals("invsee")) {
            if (sender.hasPermission("grimforge.admin") && sender instanceof Player p && args.length >= 1) {
                Player target = Bukkit.getPlayer(args[0]);
                // The inventory opened is the target's own, so any item moved by the viewer
                // changes the target's inventory.
                if (target != null) p.openInventory(target.getInventory());
            }
            return true;
        }

        // Reporting (/report)
        if (name.equals("report")) {
            // Both a name and at least one reason word are required. The name is not checked
            // against online players, and only the sender receives a confirmation.
            if (args.length < 2) {
                sender.sendMessage("§eBenutzung: §f/report <Spieler> <Grund>");
                return true;
            }
            sender.sendMessage("§a[Report] §fDein Report gegen §e" + args[0] + " §fwurde an das Team übermittelt. Danke!");
            return true;
        }

        // Admin-Hilfe (/calladmin)
        if (name.equals("calladmin") || name.equals("admin")) {
            if (args.length < 1) {
                sender.sendMessage("§eBenutzung: §f/calladmin <Nachricht>");
                return true;
            }
            // The arguments are joined into one message and sent to operators and permission
            // holders with a high-pitched pling. A sender who is an admin receives their own
            // message too.
            String msg = String.join(" ", args);
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.isOp() || p.hasPermission("grimforge.admin")) {
                    p.sendMessage("§c§l[Admin-Hilfe] §e" + sender.getName() + " §8» §f" + msg);
                    p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 2);
                }
            }
            sender.sendMessage("§a[Hilfe] Deine Nachricht wurde an alle Admins gesendet.");
            return true;
        }

        // No wave event runs on the Bukkit side (it is the Forge server's), so /event says that
        // none is active instead of doing nothing.
        if (name.equals("event")) {
            sender.sendMessage("§c[Hero Attack] §fKein Event aktiv!");
            return true;
        }

        // Helden 2 Items Befehle (Admin)
        if (name.equals("lifesaver")) {
            // This and the two item branches below give the item only to players with the
            // permission. Everyone else gets no reply.
            if (sender.hasPermission("grimforge.admin") && sender instanceof Player p) {
                p.getInventory().addItem(BukkitCustomItems.createLifesaverItem());
                p.sendMessage("§a[Helden 2] Lebensretter erhalten!");
            }
            return true;
        }

        if (name.equals("amulet")) {
            if (sender.hasPermission("grimforge.admin") && sender instanceof Player p) {
                p.getInventory().addItem(BukkitCustomItems.createAmuletItem());
                p.sendMessage("§a[Helden 2] Helden-Amulett erhalten!");
            }
            return true;
        }

        if (name.equals("eventcompass")) {
            if (sender.hasPermission("grimforge.admin") && sender instanceof Player p) {
                p.getInventory().addItem(BukkitCustomItems.createEventCompassItem());
                p.sendMessage("§a[Helden 2] Event-Kompass erhalten!");
            }
            return true;
        }

        // This is reached for any command name not handled above and still reports success.
        return true;
    }
}
