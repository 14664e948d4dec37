/*
 * Tracks player-versus-player combat tags as per-player expiry timestamps and kills a player who
 * quits while tagged. Damage events tag both attacker and victim through tagPlayer. A repeating
 * task started in register shows each tagged player the seconds left in the action bar and removes
 * tags once they expire. A death clears the tag, so a later quit is not punished. All state sits
 * in static concurrent maps keyed by player UUID, shared by every listener instance and the timer.
 */
package ac.grimforge.anticheat.bukkit.combat;

import ac.grimforge.anticheat.bukkit.GrimForgeBukkitPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class BukkitCombatManager implements Listener {

    /**
     * Each new hit resets the expiry to now plus this value instead of adding to the time left.
     */
    private static final long COMBAT_DURATION_MS = 15000L; // 15 seconds
    /**
     * Player UUID to the wall-clock millisecond at which that player's tag ends.
     */
    private static final Map<UUID, Long> IN_COMBAT = new ConcurrentHashMap<>();
    /**
     * Last opponent per tagged player, written by tagPlayer and cleared together with the tag.
     */
    private static final Map<UUID, UUID> COMBAT_OPPONENT = new ConcurrentHashMap<>();

    /**
     * Call once at enable, since each call registers another listener and starts another timer.
     */
    public static void register(GrimForgeBukkitPlugin plugin) {
        Bukkit.getPluginManager().registerEvents(new BukkitCombatManager(), plugin);

        // Task to countdown combat timers and update Action Bar
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The task runs every 10 ticks after a 10-tick delay, about twice a second at 20 ticks
            // per second; one timestamp per run keeps all entries compared against the same
            // instant.
            long now = System.currentTimeMillis();
            // ConcurrentHashMap iterators are weakly consistent, so removing entries inside this
            // loop does not throw.
            for (Map.Entry<UUID, Long> entry : IN_COMBAT.entrySet()) {
                Player p = Bukkit.getPlayer(entry.getKey());
                if (p != null && p.isOnline()) {
                    long remaining = entry.getValue() - now;
                    if (remaining > 0) {
                        // Rounds up so the bar never shows 0s while the tag is active: 14,001 ms
                        // left gives 14.001, shown as 15s, and 1 ms left shows as 1s.
                        int seconds = (int) Math.ceil(remaining / 1000.0);
                        p.spigot().sendMessage(
                                ChatMessageType.ACTION_BAR,
                                TextComponent.fromLegacyText("§c§l⚔ IM KAMPF: §e" + seconds + "s §7(Nicht ausloggen!)")
                        );
                    } else {
                        // The expired tag is removed here, so the release message and sound reach
                        // each player once.
                        IN_COMBAT.remove(entry.getKey());
                        COMBAT_OPPONENT.remove(entry.getKey());
                        p.spigot().sendMessage(
                                ChatMessageType.ACTION_BAR,
                                TextComponent.fromLegacyText("§a§l✔ Du bist nicht mehr im Kampf!")
                        );
                        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.5f);
                    }
                } else {
                    // Tags of players who are no longer online are dropped without a message.
                    IN_COMBAT.remove(entry.getKey());
                }
            }
        }, 10L, 10L);
    }

    /**
     * The clock is compared directly, so a tag that has expired but not yet been swept by the
     * timer already reads false; an unknown UUID also reads false.
     */
    public static boolean isInCombat(UUID uuid) {
        Long until = IN_COMBAT.get(uuid);
        return until != null && System.currentTimeMillis() < until;
    }

    public static void tagPlayer(Player player, Player opponent) {
        // Read before the put, so only a fresh tag (none, or expired) sends the chat warning and
        // sound, and repeated hits during a fight stay quiet.
        boolean wasInCombat = isInCombat(player.getUniqueId());
        IN_COMBAT.put(player.getUniqueId(), System.currentTimeMillis() + COMBAT_DURATION_MS);
        // A null opponent leaves any earlier opponent entry in place.
        if (opponent != null) {
            COMBAT_OPPONENT.put(player.getUniqueId(), opponent.getUniqueId());
        }
        if (!wasInCombat) {
            player.sendMessage("§c§l⚔ [Combat] §cDu bist nun für 15 Sekunden im Kampf! Nicht ausloggen!");
            player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.4f, 2.0f);
        }
    }

    /**
     * MONITOR with ignoreCancelled runs after other handlers have decided, so cancelled damage
     * tags no one.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only player-on-player damage counts, a projectile's as its shooter's; pets have a
        // non-player damager.
        Entity damager = event.getDamager() instanceof Projectile pr && pr.getShooter() instanceof Player shooter ? shooter : event.getDamager();
        if (event.getEntity() instanceof Player target && damager instanceof Player attacker) {
            // Both sides are tagged, so the attacker cannot log out safely either.
            tagPlayer(target, attacker);
            tagPlayer(attacker, target);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // isInCombat rather than a key check, so an expired tag that has not yet been swept does
        // not kill.
        if (isInCombat(player.getUniqueId())) {
            // Both entries are cleared before the kill.
            IN_COMBAT.remove(player.getUniqueId());
            COMBAT_OPPONENT.remove(player.getUniqueId());
            player.setHealth(0.0D); // Combat logger dies directly
            Bukkit.broadcastMessage("§c§l☠ [CombatLog] §e" + player.getName() + " §chat sich im Kampf ausgeloggt und wurde getötet!");
        }
    }

    /**
     * A death ends the tag, so a quit after it is no combat log.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        IN_COMBAT.remove(event.getEntity().getUniqueId());
        COMBAT_OPPONENT.remove(event.getEntity().getUniqueId());
    }

    /**
     * Passes no opponent, so only the combat timer is set.
     */
    public static void handleCombatTestCommand(Player player) {
        tagPlayer(player, null);
        player.sendMessage("§6§l[Combat] §aCombat-Test aktiviert! Du bist für 15 Sekunden im Kampfmodus markiert.");
    }
}
