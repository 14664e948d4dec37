/*
 * Enforces a daily playtime limit of five hours for each player. A timer started by register runs
 * once a second and adds the whole seconds that have passed to the spent total of each online
 * player without bypass. It warns at 30, 10 and 1 minute left, kicks at zero and clears all totals
 * when the local date changes. LAST_UPDATE holds the time up to which each online player has been
 * charged: it is set on join and removed on quit. PLAYTIME_SECONDS is saved along with the enabled
 * flag and the date to playtime.yml on quit, on every admin change and every two minutes.
 */
package ac.grimforge.anticheat.bukkit.playtime;

import ac.grimforge.anticheat.bukkit.GrimForgeBukkitPlugin;

import java.io.File;
import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class BukkitPlaytimeManager implements Listener {
    private static final int DEFAULT_DAILY_SECONDS = 5 * 3600; // 5 Hours
    /**
     * Spent seconds for CURRENT_DATE; a missing key means nothing spent, so the player has the
     * full 18000 s.
     */
    private static final Map<UUID, Integer> PLAYTIME_SECONDS = new ConcurrentHashMap<>(); // Spent seconds
    private static final Map<UUID, Long> LAST_UPDATE = new ConcurrentHashMap<>(); // System.currentTimeMillis

    private static boolean PLAYTIME_ENABLED = true;
    /**
     * Set from the file by load, so after a restart on a later day the first tick still notices
     * the new day and resets.
     */
    private static String CURRENT_DATE = LocalDate.now().toString();
    private static File FILE;

    public static void register(GrimForgeBukkitPlugin plugin) {
        FILE = new File(plugin.getDataFolder(), "playtime.yml");
        load();

        Bukkit.getPluginManager().registerEvents(new BukkitPlaytimeManager(), plugin);

        // Check timer every second
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // While disabled, neither counting nor the date check runs; a day change is handled on
            // the first tick after the limit is enabled again.
            if (!PLAYTIME_ENABLED) return;

            // Check for date change
            String today = LocalDate.now().toString();
            if (!today.equals(CURRENT_DATE)) {
                CURRENT_DATE = today;
                // Only spent totals are cleared; LAST_UPDATE is kept, so counting goes on without
                // a gap after the reset.
                PLAYTIME_SECONDS.clear();
                save();
                Bukkit.broadcastMessage("§6§l[Spielzeit] §aEin neuer Tag hat begonnen! Alle Spielzeiten wurden auf 5 Stunden zurückgesetzt.");
            }

            long now = System.currentTimeMillis();
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Bypassing players are skipped, their timestamp kept at now, so losing the bypass
                // later charges nothing for the time before.
                if (p.isOp() || p.hasPermission("grimforge.playtime.bypass")) {
                    LAST_UPDATE.put(p.getUniqueId(), now);
                    continue;
                }

                UUID uuid = p.getUniqueId();
                int current = PLAYTIME_SECONDS.getOrDefault(uuid, 0);
                // This is the remaining time before this tick's addition; comparing it with the
                // new value makes each warning fire only on the tick that crosses its mark.
                int before = DEFAULT_DAILY_SECONDS - current;
                Long last = LAST_UPDATE.get(uuid);

                // Whole seconds only: with a 1999 ms gap, 1 s is added and LAST_UPDATE moves on by
                // that 1 s, so the 999 ms remainder (or a whole gap under 1000 ms) counts next time.
                if (last != null && now - last >= 1000) {
                    current += (int) ((now - last) / 1000L);
                    PLAYTIME_SECONDS.put(uuid, current);
                    LAST_UPDATE.put(uuid, now - (now - last) % 1000L);
                } else if (last == null) {
                    // A player without a timestamp starts being charged from this tick and pays
                    // nothing for the time before.
                    LAST_UPDATE.put(uuid, now);
                }

                int remaining = DEFAULT_DAILY_SECONDS - current;
                // A total at or above 18000 kicks the player, including one set that high by
                // setPlayerTimeSpent; continue skips the warnings.
                if (remaining <= 0) {
                    p.kickPlayer("§c§l[Hero Attack - Spielzeit]\n\n§fDeine tägliche Spielzeit von §e5 Stunden §fist für heute abgelaufen!\n§7Komm morgen gerne wieder.");
                    continue;
                }

                // Warnings, once when the remaining time reaches or passes the mark, also when one
                // check adds several seconds
                if (remaining <= 1800 && before > 1800) { // 30 min remaining
                    p.sendMessage("§e§l[Spielzeit] §fDu hast noch §630 Minuten §fSpielzeit für heute!");
                } else if (remaining <= 600 && before > 600) { // 10 min remaining
                    // Because the warnings form an else chain, one tick that crosses two marks,
                    // for example going from 1900 to 500 s remaining, sends only the 30-minute
                    // message.
                    p.sendMessage("§c§l[Spielzeit] §fWarnung: Du hast noch §e10 Minuten §fSpielzeit!");
                } else if (remaining <= 60 && before > 60) { // 1 min remaining
                    p.sendMessage("§c§l[Spielzeit] §fAchtung: Du hast noch genau §41 Minute §fSpielzeit!");
                }
            }
        }, 20L, 20L);

        // Periodic save every 2 minutes (2400 ticks)
        Bukkit.getScheduler().runTaskTimer(plugin, BukkitPlaytimeManager::save, 2400L, 2400L);
    }

    /**
     * Clamped at 0, so an overspent player shows no time left rather than a negative value.
     */
    public static int getRemainingSeconds(UUID uuid) {
        int spent = PLAYTIME_SECONDS.getOrDefault(uuid, 0);
        return Math.max(0, DEFAULT_DAILY_SECONDS - spent);
    }

    /**
     * For example, 3725 becomes "1h 2m 5s".
     */
    public static String formatTime(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        return String.format("%dh %dm %ds", hours, minutes, seconds);
    }

    public static boolean isEnabled() {
        return PLAYTIME_ENABLED;
    }

    public static void setEnabled(boolean enabled) {
        // Counting starts again from now, so the time the limit was off is not charged.
        if (enabled && !PLAYTIME_ENABLED) LAST_UPDATE.replaceAll((uuid, last) -> System.currentTimeMillis());
        PLAYTIME_ENABLED = enabled;
        save();
    }

    /**
     * Gives back the full five hours. LAST_UPDATE is left alone, so time already counted stays
     * forgiven.
     */
    public static void resetPlayer(UUID uuid) {
        PLAYTIME_SECONDS.put(uuid, 0);
        save();
    }

    /**
     * Stored as given, without bounds; a value of 18000 or more kicks an online player on the next
     * tick.
     */
    public static void setPlayerTimeSpent(UUID uuid, int spentSeconds) {
        PLAYTIME_SECONDS.put(uuid, spentSeconds);
        save();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // A fresh timestamp means time spent offline is never charged; the message shows the
        // remaining time only while the limit is enabled.
        LAST_UPDATE.put(p.getUniqueId(), System.currentTimeMillis());
        int remaining = getRemainingSeconds(p.getUniqueId());
        if (PLAYTIME_ENABLED) {
            p.sendMessage("§6§l[Spielzeit] §fDeine verbleibende tägliche Spielzeit: §e" + formatTime(remaining));
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Removing the timestamp stops charging and makes the next join start from its own time;
        // saving keeps the spent total across restarts.
        LAST_UPDATE.remove(event.getPlayer().getUniqueId());
        save();
    }

    /**
     * If the file exists, its flag, date and totals replace the defaults. Keys that are not valid
     * UUIDs are skipped, and any failure leaves whatever had been loaded up to that point.
     */
    public static void load() {
        if (!FILE.exists()) return;
        try {
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(FILE);
            PLAYTIME_ENABLED = cfg.getBoolean("enabled", true);
            CURRENT_DATE = cfg.getString("date", LocalDate.now().toString());
            PLAYTIME_SECONDS.clear();
            if (cfg.contains("players")) {
                for (String key : cfg.getConfigurationSection("players").getKeys(false)) {
                    try {
                        UUID uuid = UUID.fromString(key);
                        int spent = cfg.getInt("players." + key);
                        PLAYTIME_SECONDS.put(uuid, spent);
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Rewrites the whole state each time, with players stored as players.<uuid>; errors are
     * ignored.
     */
    public static void save() {
        try {
            FILE.getParentFile().mkdirs();
            FileConfiguration cfg = new YamlConfiguration();
            cfg.set("enabled", PLAYTIME_ENABLED);
            cfg.set("date", CURRENT_DATE);
            for (Map.Entry<UUID, Integer> entry : PLAYTIME_SECONDS.entrySet()) {
                cfg.set("players." + entry.getKey().toString(), entry.getValue());
            }
            cfg.save(FILE);
        } catch (Exception ignored) {}
    }
}
