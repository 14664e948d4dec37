/*
 * Tracks duel requests and running duels between players. sendRequest stores one pending request
 * per sender; acceptRequest starts a duel only when the named sender's pending request points at
 * the accepting player, then marks both as in a duel and links each to the other. A death or quit
 * ends the duel through endDuel, which uses that link to release both players. All state lives in
 * static concurrent collections keyed by player UUID.
 */
package ac.grimforge.anticheat.bukkit.duel;

import ac.grimforge.anticheat.bukkit.GrimForgeBukkitPlugin;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class BukkitDuelManager implements Listener {

    /**
     * Sender UUID to target UUID; a sender has at most one pending request.
     */
    private static final Map<UUID, UUID> DUEL_REQUESTS = new ConcurrentHashMap<>();
    /**
     * A concurrent set backed by the map's keys.
     */
    private static final Set<UUID> IN_DUEL = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Stored in both directions so endDuel can find the partner from either player.
     */
    private static final Map<UUID, UUID> OPPONENTS = new ConcurrentHashMap<>();

    public static void register(GrimForgeBukkitPlugin plugin) {
        Bukkit.getPluginManager().registerEvents(new BukkitDuelManager(), plugin);
    }

    public static boolean isInDuel(UUID uuid) {
        return IN_DUEL.contains(uuid);
    }

    public static void sendRequest(Player sender, Player target) {
        // Replaces any earlier pending request from the same sender.
        DUEL_REQUESTS.put(sender.getUniqueId(), target.getUniqueId());
        sender.sendMessage("§a[Duell] §fDuellanfrage an §e" + target.getName() + " §fgesendet!");
        target.sendMessage("§6§l[Duell] §e" + sender.getName() + " §ffordert dich zu einem Duell heraus! Tippe §a/duel accept " + sender.getName() + " §fzum Annehmen.");
        target.playSound(target.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.5f);
    }

    public static void acceptRequest(Player target, Player sender) {
        UUID req = DUEL_REQUESTS.get(sender.getUniqueId());
        // Example: A requests B, and B accepts naming A, so the entry for A equals B and the duel
        // starts; if A then requested C, the entry for A points at C and B's accept fails.
        if (req != null && req.equals(target.getUniqueId())) {
            // The request is consumed, so a second accept finds nothing.
            DUEL_REQUESTS.remove(sender.getUniqueId());
            IN_DUEL.add(sender.getUniqueId());
            IN_DUEL.add(target.getUniqueId());
            OPPONENTS.put(sender.getUniqueId(), target.getUniqueId());
            OPPONENTS.put(target.getUniqueId(), sender.getUniqueId());
            sender.sendMessage("§a§l[Duell] §fDuell mit §e" + target.getName() + " §fgestartet! Kämpfe!");
            target.sendMessage("§a§l[Duell] §fDuell mit §e" + sender.getName() + " §fgestartet! Kämpfe!");
            sender.playSound(sender.getLocation(), Sound.EVENT_RAID_HORN, 1.0f, 1.0f);
            target.playSound(target.getLocation(), Sound.EVENT_RAID_HORN, 1.0f, 1.0f);
        } else {
            target.sendMessage("§c[Duell] Keine offene Duellanfrage von diesem Spieler gefunden.");
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player loser = event.getEntity();
        // Only a death while in a duel ends it; the loser and the opponent are released whoever
        // the killer is.
        if (IN_DUEL.contains(loser.getUniqueId())) {
            IN_DUEL.remove(loser.getUniqueId());

            Player killer = loser.getKiller();
            // The killer is null for deaths not caused by a player, and then only the loser gets a
            // message.
            if (killer != null && IN_DUEL.contains(killer.getUniqueId())) {
                IN_DUEL.remove(killer.getUniqueId());
                killer.sendMessage("§a§l[Duell] §6Du hast das Duell gegen §e" + loser.getName() + " §6gewonnen! Glückwunsch!");
                killer.playSound(killer.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
            }
            // Releases the opponent through OPPONENTS even when no player killed the loser.
            endDuel(loser.getUniqueId());

            loser.sendMessage("§c§l[Duell] §fDu hast das Duell verloren.");
        }
    }

    /**
     * Logging out ends a running duel for both players.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Also runs for players never in a duel; OPPONENTS.remove then returns null and nothing
        // else changes.
        endDuel(event.getPlayer().getUniqueId());
    }

    /**
     * Clears the player and, if linked, the partner from both IN_DUEL and OPPONENTS; calling it
     * twice is harmless.
     */
    private static void endDuel(UUID player) {
        IN_DUEL.remove(player);
        // Removing the player's link returns the partner, whose reverse link is removed next.
        UUID opponent = OPPONENTS.remove(player);
        if (opponent != null) {
            IN_DUEL.remove(opponent);
            OPPONENTS.remove(opponent);
        }
    }
}
