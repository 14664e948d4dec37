/*
 * Keeps a count of lives for each player, from zero to three, in a static concurrent map and
 * writes the whole map to lives.yml in the plugin data folder after every change. register must
 * run first, because it sets the plugin and file that load, save and the scheduled tasks rely on.
 * A death lowers the count by one through setLives, which clamps, saves and pushes the new value
 * to the player if they are online. At zero lives the player is kicked after a delay, and a later
 * join with zero lives is refused unless the player is an op or holds the admin permission.
 */
package ac.grimforge.anticheat.bukkit.helden;

import ac.grimforge.anticheat.bukkit.GrimForgeBukkitPlugin;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class BukkitLivesManager implements Listener {
    public static final int MAX_LIVES = 3;
    /**
     * Holds only players set through setLives or read from the file; a UUID with no entry counts
     * as MAX_LIVES.
     */
    private static final Map<UUID, Integer> PLAYER_LIVES = new ConcurrentHashMap<>();
    private static File FILE;
    private static GrimForgeBukkitPlugin pluginInstance;

    /**
     * FILE must be set before load runs, and pluginInstance before any event, since setLives and
     * both scheduled tasks use it.
     */
    public static void register(GrimForgeBukkitPlugin plugin) {
        pluginInstance = plugin;
        FILE = new File(plugin.getDataFolder(), "lives.yml");
        load();
        Bukkit.getPluginManager().registerEvents(new BukkitLivesManager(), plugin);
    }

    /**
     * A player never seen before gets MAX_LIVES without an entry being created.
     */
    public static int getLives(UUID uuid) {
        return PLAYER_LIVES.getOrDefault(uuid, MAX_LIVES);
    }

    /**
     * The value is clamped to 0..MAX_LIVES, so 5 stores 3 and -2 stores 0; the sync and rank
     * update only run when the player is online.
     */
    public static void setLives(UUID uuid, int lives) {
        int clamped = Math.max(0, Math.min(MAX_LIVES, lives));
        PLAYER_LIVES.put(uuid, clamped);
        save();

        Player p = Bukkit.getPlayer(uuid);
        if (p != null && p.isOnline()) {
            GrimForgeBukkitPlugin.sendLivesSync(p, clamped);
            pluginInstance.updatePlayerRankDisplay(p);
        }
    }

    /**
     * amount may be negative; setLives clamps the sum, so 2 lives plus 4 stores 3.
     */
    public static void addLives(UUID uuid, int amount) {
        int current = getLives(uuid);
        setLives(uuid, current + amount);
    }

    /**
     * The first N hearts take the highlight colour and the rest are grey; 0 or any other value
     * outside 1..3 shows all three grey.
     */
    public static String getLivesDisplay(UUID uuid) {
        int lives = getLives(uuid);
        String s;
        switch (lives) {
            case 1: s = "§9❤§7❤❤"; break;
            case 2: s = "§9❤❤§7❤"; break;
            case 3: s = "§9❤❤❤"; break;
            default: s = "§7❤❤❤"; break;
        }
        return s;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        int lives = getLives(p.getUniqueId());
        // Ops and holders of grimforge.admin may still join at zero lives, and get the normal sync
        // instead of the kick.
        if (lives <= 0 && !p.isOp() && !p.hasPermission("grimforge.admin")) {
            p.kickPlayer("§c§l[Hero Attack]\n\n§fDu hast alle 3 Leben verloren und bist aus dem Projekt ausgeschieden!\n§7Danke fürs Mitspielen.");
            return;
        }
        // Sync lives now and once more shortly after joining
        GrimForgeBukkitPlugin.sendLivesSync(p, lives);
        // The count is read again when the resend runs, so a change within that second is kept.
        Bukkit.getScheduler().runTaskLater(pluginInstance, () -> {
            GrimForgeBukkitPlugin.sendLivesSync(p, getLives(p.getUniqueId()));
        }, 20L); // 1 second later
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        int current = getLives(player.getUniqueId());
        // The floor keeps a player who is already at 0 at 0 on another death.
        int remaining = Math.max(0, current - 1);
        setLives(player.getUniqueId(), remaining);

        Bukkit.broadcastMessage("§c§l☠ [Hero Attack] §e" + player.getName() + " §cist gestorben und hat ein Leben verloren! §7(Verbleibend: §e" + remaining + "/" + MAX_LIVES + "§7)");

        // The kick waits 40 ticks so the death and broadcasts are handled first, and it checks
        // isOnline because the player may leave in between.
        if (remaining <= 0) {
            Bukkit.broadcastMessage("§4§l✖ [Hero Attack] §e" + player.getName() + " §4hat alle Leben verloren und ist aus dem Projekt ausgeschieden!");
            
            // Kick player after 2 seconds (40 ticks)
            Bukkit.getScheduler().runTaskLater(pluginInstance, () -> {
                if (player.isOnline()) {
                    player.kickPlayer("§c§l[Hero Attack]\n\n§fDu hast alle 3 Leben verloren und bist aus dem Projekt ausgeschieden!\n§7Danke fürs Mitspielen.");
                }
            }, 40L);
        } else {
            // Sound if lives remain
            player.playSound(player.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.0f, 0.8f);
        }
    }

    /**
     * If the file is missing the map is left untouched; otherwise it is replaced by the file's
     * contents. Keys that are not valid UUIDs are skipped, and loaded values are not clamped.
     */
    public static void load() {
        if (!FILE.exists()) return;
        try {
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(FILE);
            PLAYER_LIVES.clear();
            if (cfg.contains("lives")) {
                for (String key : cfg.getConfigurationSection("lives").getKeys(false)) {
                    try {
                        UUID u = UUID.fromString(key);
                        PLAYER_LIVES.put(u, cfg.getInt("lives." + key, MAX_LIVES));
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Each save writes the full map as lives.<uuid>; mkdirs creates the data folder on the first
     * save, and any failure is ignored, so memory stays the source of truth.
     */
    public static void save() {
        try {
            FILE.getParentFile().mkdirs();
            FileConfiguration cfg = new YamlConfiguration();
            for (Map.Entry<UUID, Integer> entry : PLAYER_LIVES.entrySet()) {
                cfg.set("lives." + entry.getKey().toString(), entry.getValue());
            }
            cfg.save(FILE);
        } catch (Exception ignored) {}
    }
}
