package ac.grimforge.anticheat.bukkit.helden;

import ac.grimforge.anticheat.bukkit.GrimForgeBukkitPlugin;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The Helden 2 items of the plugin, twins of the Forge mod's lifesaver and event compass. A carried
 * lifesaver or amulet is spent on a lethal hit, so the death (and with it the life loss in
 * BukkitLivesManager) never happens; a broken lifesaver stays behind, as on Forge.
 */
public class BukkitCustomItems implements Listener {

    public static void register(GrimForgeBukkitPlugin plugin) {
        Bukkit.getPluginManager().registerEvents(new BukkitCustomItems(), plugin);
    }

    public static ItemStack createLifesaverItem() {
        return named(Material.HEART_OF_THE_SEA, "§bSeelenamulett (Lifesaver)",
                List.of("§7Rettet dich einmal vor einem Lebensverlust."));
    }

    public static ItemStack createAmuletItem() {
        return named(Material.AMETHYST_SHARD, "§6§lHelden-Amulett",
                List.of("§7Rettet dich einmal vor einem Lebensverlust."));
    }

    public static ItemStack createEventCompassItem() {
        return named(Material.COMPASS, "Event Compass", List.of("§cKein Event aktiv", "§7Wartet auf §e/setevent"));
    }

    private static ItemStack named(Material type, String name, List<String> lore) {
        ItemStack stack = new ItemStack(type);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * HIGHEST with ignoreCancelled: a hit that a safe zone already stopped spends nothing. Amulets
     * are searched before lifesavers, each in inventory order; the first match is used.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLethalDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.getHealth() - event.getFinalDamage() > 0) return;

        ItemStack[] contents = player.getInventory().getContents();
        for (ItemStack wanted : new ItemStack[]{createAmuletItem(), createLifesaverItem()}) {
            for (int i = 0; i < contents.length; i++) {
                ItemStack stack = contents[i];
                if (stack == null || !stack.isSimilar(wanted)) continue;
                stack.setAmount(stack.getAmount() - 1);
                if (stack.getAmount() <= 0) player.getInventory().setItem(i, null);
                player.getInventory().addItem(named(wanted.getType(), "Broken Lifesaver", null));

                event.setCancelled(true);
                player.setHealth(1.0);
                player.sendMessage("§a§l✔ Dein Seelenamulett (Lifesaver) hat dein Helden-Herz gerettet! §eDu hast kein Leben verloren!");
                Bukkit.broadcastMessage("§6[HELDEN] §e" + player.getName() + " §awurde durch ein Seelenamulett vor dem Herz-Verlust bewahrt!");
                player.playSound(player.getLocation(), Sound.ITEM_TOTEM_USE, 1.0f, 1.0f);
                return;
            }
        }
    }

    /**
     * Nothing on the Bukkit side sets an event location, so the compass always answers that no
     * event is active.
     */
    @EventHandler
    public void onCompassUse(PlayerInteractEvent event) {
        ItemStack item = event.getItem();
        if (item != null && item.isSimilar(createEventCompassItem())) {
            event.getPlayer().sendMessage("§c[Hero Attack] §fKein Event aktiv! Ein Admin muss §e/setevent §fnutzen.");
        }
    }
}
