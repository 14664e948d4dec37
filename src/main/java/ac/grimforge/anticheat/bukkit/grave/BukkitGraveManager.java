/*
 * On a player's death, moves the dropped items and experience out of the death event into a grave
 * marked by an invisible, gravity-free armor stand wearing the player's head, and hands them back
 * when the owner right-clicks that stand. Four static maps share one block-centred Location key
 * per grave for items, experience, owner and stand. onPlayerDeath fills all four; onInteractEntity
 * rebuilds the key from the stand's position, and claimGrave empties all four, gives items and
 * experience, drops what does not fit and removes the stand.
 */
package ac.grimforge.anticheat.bukkit.grave;

import ac.grimforge.anticheat.bukkit.GrimForgeBukkitPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class BukkitGraveManager implements Listener {

    /**
     * Keys are block-centred locations; a grave on a block that already holds one goes on the first
     * free block above it, so no entry is replaced.
     */
    private static final Map<Location, List<ItemStack>> GRAVE_ITEMS = new ConcurrentHashMap<>();
    /**
     * Experience per grave, under the same key as the items.
     */
    private static final Map<Location, Integer> GRAVE_XP = new ConcurrentHashMap<>();
    /**
     * Owner UUID per grave; only this player may claim it.
     */
    private static final Map<Location, UUID> GRAVE_OWNERS = new ConcurrentHashMap<>();
    /**
     * The stand spawned for each grave, under the same key.
     */
    private static final Map<Location, ArmorStand> GRAVE_ENTITIES = new ConcurrentHashMap<>();

    public static void register(GrimForgeBukkitPlugin plugin) {
        Bukkit.getPluginManager().registerEvents(new BukkitGraveManager(), plugin);
    }

    /**
     * HIGHEST runs after lower-priority handlers that may set keepInventory or change the drops.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // A kept inventory drops nothing, so no grave is made.
        if (event.getKeepInventory()) return;

        // Copied first because getDrops is the event's live list, which the next step clears.
        List<ItemStack> drops = new ArrayList<>(event.getDrops());
        // Items or experience alone are enough for a grave.
        if (drops.isEmpty() && event.getDroppedExp() == 0) return;

        // Clearing the drops and zeroing the experience keeps them from falling on the ground, so
        // they exist only in the grave.
        event.getDrops().clear();
        int xp = event.getDroppedExp();
        event.setDroppedExp(0);

        // Spawn grave
        Location loc = player.getLocation().getBlock().getLocation().add(0.5, 0, 0.5);
        while (GRAVE_ITEMS.containsKey(loc)) loc.add(0, 1, 0);
        // The key is the block corner plus 0.5 on x and z: a death at (10.7, 64.2, -3.4) gives
        // (10.5, 64, -3.5), and if a grave already uses that key the loop moves to (10.5, 65,
        // -3.5), and so on upward.
        ArmorStand stand = (ArmorStand) loc.getWorld().spawnEntity(loc, EntityType.ARMOR_STAND);
        stand.setVisible(false);
        // Without gravity the stand stays exactly on its key, which the claim later rebuilds from
        // its position.
        stand.setGravity(false);
        // The name carries the marker text that onInteractEntity looks for.
        stand.setCustomName("§6§lGrabstein von §e" + player.getName());
        stand.setCustomNameVisible(true);

        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        // The head still goes on the stand if no meta is returned, just without an owner.
        if (meta != null) {
            meta.setOwningPlayer(player);
            skull.setItemMeta(meta);
        }
        stand.setHelmet(skull);

        // All four maps use the same key object, so the claim clears one grave as a unit.
        GRAVE_ITEMS.put(loc, drops);
        GRAVE_XP.put(loc, xp);
        GRAVE_OWNERS.put(loc, player.getUniqueId());
        GRAVE_ENTITIES.put(loc, stand);

        // Reports the key's block, which may lie above the death spot if lower blocks already hold
        // graves.
        player.sendMessage("§6§l[GrimForge Grabstein] §fDein Grabstein wurde an den Koordinaten §eX: " + loc.getBlockX() + " Y: " + loc.getBlockY() + " Z: " + loc.getBlockZ() + " §fgesichert!");
    }

    @EventHandler
    public void onInteractEntity(PlayerInteractAtEntityEvent event) {
        Entity entity = event.getRightClicked();
        if (entity instanceof ArmorStand) {
            ArmorStand stand = (ArmorStand) entity;
            // Graves are recognised by the stand's name, not by a map lookup.
            if (stand.getCustomName() != null && stand.getCustomName().contains("Grabstein")) {
                // Cancelled so the default right-click handling of the stand does not also run.
                event.setCancelled(true);
                // The same centring as at spawn; since the stand has no gravity this yields the
                // key it was stored under.
                Location loc = stand.getLocation().getBlock().getLocation().add(0.5, 0, 0.5);
                claimGrave(event.getPlayer(), loc, stand);
            }
        }
    }

    private void claimGrave(Player player, Location loc, ArmorStand stand) {
        // With no entry, as after a claim, the click does nothing more.
        if (GRAVE_ITEMS.containsKey(loc)) {
            UUID owner = GRAVE_OWNERS.get(loc);
            // A null owner lets anyone claim; any other player is refused and the grave stays.
            if (owner != null && !owner.equals(player.getUniqueId())) {
                player.sendMessage("§c[GrimForge Grabstein] Dieser Grabstein gehört dir nicht.");
                return;
            }
            // All entries are removed before the items are given, so a second click finds no
            // grave.
            List<ItemStack> items = GRAVE_ITEMS.remove(loc);
            int xp = GRAVE_XP.getOrDefault(loc, 0);
            GRAVE_XP.remove(loc);
            GRAVE_OWNERS.remove(loc);
            GRAVE_ENTITIES.remove(loc);

            if (items != null) {
                for (ItemStack is : items) {
                    if (is != null && is.getType() != Material.AIR) {
                        // addItem returns the stacks that did not fit, and those are dropped at
                        // the grave.
                        HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(is);
                        for (ItemStack drop : leftover.values()) {
                            loc.getWorld().dropItemNaturally(loc, drop);
                        }
                    }
                }
            }
            if (xp > 0) {
                player.giveExp(xp);
            }
            // The stand is removed only after items and experience are handed over.
            stand.remove();
            player.sendMessage("§6§l[GrimForge Grabstein] §aDu hast die Beute des Grabsteins erfolgreich aufgesammelt!");
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
        }
    }
}
