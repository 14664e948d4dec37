/*
 * Hides vanished players from everyone who lacks the grimforge.admin permission. toggleVanish
 * flips a player's entry in a shared UUID set and shows or hides them for the players online at
 * that moment. The join listener hides each online vanished player from a newcomer without that
 * permission. register must run first, because it stores the plugin instance that the show and
 * hide calls take.
 */
package ac.grimforge.anticheat.bukkit.vanish;

import ac.grimforge.anticheat.bukkit.GrimForgeBukkitPlugin;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class BukkitVanishManager implements Listener {
    
    /**
     * Kept only in memory, so every player is visible again after a restart.
     */
    private static final Set<UUID> VANISHED = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static GrimForgeBukkitPlugin pluginInstance;

    public static void register(GrimForgeBukkitPlugin plugin) {
        pluginInstance = plugin;
        Bukkit.getPluginManager().registerEvents(new BukkitVanishManager(), plugin);
    }

    public static boolean toggleVanish(Player player) {
        if (VANISHED.contains(player.getUniqueId())) {
            VANISHED.remove(player.getUniqueId());
            // Shows the player to everyone, including admins, from whom they were never hidden.
            for (Player other : Bukkit.getOnlinePlayers()) {
                other.showPlayer(pluginInstance, player);
            }
            player.sendMessage("§c§l[Vanish] §fDu bist nun wieder für alle Spieler §asichtbar§f!");
            return false;
        } else {
            VANISHED.add(player.getUniqueId());
            for (Player other : Bukkit.getOnlinePlayers()) {
                // The permission is checked only at toggle time or on join; a player who gains or
                // loses it later keeps their current view.
                if (!other.hasPermission("grimforge.admin")) {
                    other.hidePlayer(pluginInstance, player);
                }
            }
            player.sendMessage("§a§l[Vanish] §fDu bist nun §7unsichtbar §f(im Vanish)!");
            return true;
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player joining = event.getPlayer();
        if (!joining.hasPermission("grimforge.admin")) {
            for (UUID vanishedUuid : VANISHED) {
                Player vanishedPlayer = Bukkit.getPlayer(vanishedUuid);
                if (vanishedPlayer != null && vanishedPlayer.isOnline()) {
                    joining.hidePlayer(pluginInstance, vanishedPlayer);
                }
            }
        }
    }
}
