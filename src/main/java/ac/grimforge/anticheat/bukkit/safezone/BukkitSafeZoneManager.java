/*
 * Keeps a set of circular protection zones, stored by lower-cased name, and uses them to block
 * player-versus-player damage and to announce when a player walks in or out. register must run
 * first. It sets the YAML file that load and save use, loads the zones, and adds a 50-block zone
 * at the first world's spawn when none were loaded. It then registers the listener and starts a
 * task that draws each zone's border with particles every 20 ticks. createZone and deleteZone
 * rewrite the whole file on every change, and the zone each player was last in is tracked per UUID
 * so that titles fire only on a change.
 */
package ac.grimforge.anticheat.bukkit.safezone;

import ac.grimforge.anticheat.bukkit.GrimForgeBukkitPlugin;

import java.io.File;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class BukkitSafeZoneManager implements Listener {

    /**
     * A zone is a vertical cylinder of unlimited height: only the world name and the horizontal
     * distance from the center decide membership, and y is kept for the particle ring and the
     * saved file.
     */
    public static class SafeZone {
        public String name;
        public String worldName;
        public double x, y, z;
        public double radius;

        public SafeZone(String name, Location loc, double radius) {
            this.name = name;
            // With no world on the location the zone is bound to the name "world"; contains
            // compares world names only, so the zone holds no reference to a World object.
            this.worldName = loc.getWorld() != null ? loc.getWorld().getName() : "world";
            this.x = loc.getX();
            this.y = loc.getY();
            this.z = loc.getZ();
            this.radius = radius;
        }

        public boolean contains(Location loc) {
            if (loc == null || loc.getWorld() == null || !loc.getWorld().getName().equals(worldName)) {
                return false;
            }
            double dx = loc.getX() - x;
            double dz = loc.getZ() - z;
            // Squared distances avoid a square root; for radius 50 and offsets dx 30, dz 40 the
            // sum is 900 + 1600 = 2500, which is <= 2500, so a point exactly on the edge counts as
            // inside.
            return (dx * dx + dz * dz) <= (radius * radius);
        }

        public Location getCenter() {
            World w = Bukkit.getWorld(worldName);
            // Returns null while the world is not loaded, and the particle task skips such zones.
            return w != null ? new Location(w, x, y, z) : null;
        }
    }

    /**
     * Keyed by lower-cased name, so lookups and overwrites ignore case; being a concurrent map,
     * iterating it does not throw ConcurrentModificationException if zones are added or removed
     * meanwhile.
     */
    private static final Map<String, SafeZone> ZONES = new ConcurrentHashMap<>();
    /**
     * Maps a player to the zone name found on their last counted move; no entry means outside
     * every zone, and only onPlayerMove adds or removes entries.
     */
    private static final Map<UUID, String> CURRENT_ZONE = new ConcurrentHashMap<>();
    /**
     * Set by register, and both load and save read it, so they depend on register having run.
     */
    private static File FILE;

    public static void register(GrimForgeBukkitPlugin plugin) {
        FILE = new File(plugin.getDataFolder(), "safezones.yml");
        load();

        // The default zone is made only when the file gave no zones, so after every zone is
        // deleted a new Spawn zone appears on the next start.
        if (ZONES.isEmpty() && !Bukkit.getWorlds().isEmpty()) {
            World w = Bukkit.getWorlds().get(0);
            SafeZone defaultSpawn = new SafeZone("Spawn", w.getSpawnLocation(), 50.0);
            ZONES.put(defaultSpawn.name.toLowerCase(Locale.ROOT), defaultSpawn);
            save();
        }

        Bukkit.getPluginManager().registerEvents(new BukkitSafeZoneManager(), plugin);

        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (SafeZone sz : ZONES.values()) {
                Location center = sz.getCenter();
                if (center == null || center.getWorld() == null) continue;
                
                World world = center.getWorld();
                double radius = sz.radius;
                
                // A step of 12 degrees gives 30 particles per zone on the circle's edge, one block
                // above the center's height.
                for (int degree = 0; degree < 360; degree += 12) {
                    double radians = Math.toRadians(degree);
                    double px = center.getX() + radius * Math.cos(radians);
                    double pz = center.getZ() + radius * Math.sin(radians);
                    double py = center.getY() + 1.0;
                    world.spawnParticle(Particle.VILLAGER_HAPPY, px, py, pz, 1, 0, 0, 0, 0);
                }
            }
        }, 20L, 20L);
    }

    /**
     * Returns true at the first zone that contains loc, so overlapping zones need no extra
     * handling; with no zones the result is false.
     */
    public static boolean isLocationInSafeZone(Location loc) {
        for (SafeZone sz : ZONES.values()) {
            if (sz.contains(loc)) {
                return true;
            }
        }
        return false;
    }

    public static SafeZone getSafeZone(String name) {
        // Case-insensitive, so "SPAWN" and "spawn" find the same zone.
        return ZONES.get(name.toLowerCase(Locale.ROOT));
    }

    public static Collection<SafeZone> getAllZones() {
        // Returns the live view of the map, so callers see later changes, and removing through it
        // drops zones without saving the file.
        return ZONES.values();
    }

    public static void createZone(String name, Location loc, double radius) {
        SafeZone sz = new SafeZone(name, loc, radius);
        // A zone whose name differs only in case is replaced, and the display name takes the new
        // casing.
        ZONES.put(name.toLowerCase(Locale.ROOT), sz);
        save();
    }

    public static boolean deleteZone(String name) {
        // Returns false and leaves the file alone when no zone has that name.
        SafeZone removed = ZONES.remove(name.toLowerCase(Locale.ROOT));
        if (removed != null) {
            save();
            return true;
        }
        return false;
    }

    /**
     * Damage is cancelled when either the victim or the attacker stands in a zone, so a player
     * outside cannot hit one inside and vice versa. An arrow or other projectile counts as a hit by
     * the player who shot it.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPvPDamage(EntityDamageByEntityEvent event) {
        // A projectile becomes its shooter only when the shooter is a player; otherwise the
        // projectile or other entity stays the damager and the player check below lets the hit
        // through.
        Entity damager = event.getDamager() instanceof Projectile pr && pr.getShooter() instanceof Player shooter ? shooter : event.getDamager();
        if (event.getEntity() instanceof Player target && damager instanceof Player attacker) {
            if (isLocationInSafeZone(target.getLocation()) || isLocationInSafeZone(attacker.getLocation())) {
                event.setCancelled(true);
                // The notice and the low note go to the attacker, which for an arrow is the player
                // who shot it.
                attacker.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                        TextComponent.fromLegacyText("§c§l🛡 [SafeZone] §fPvP ist in der Schutzzone deaktiviert!"));
                attacker.playSound(attacker.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
            }
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Moves inside one block column are skipped, so turning the head or moving only up or down
        // never changes zone state; zones ignore height anyway.
        if (event.getFrom().getBlockX() == event.getTo().getBlockX() &&
            event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            return;
        }

        Player p = event.getPlayer();
        Location to = event.getTo();
        boolean insideAny = false;
        // The name only marks presence, so a walk straight from one zone into an overlapping one
        // gives no new title, because current is already set.
        String insideName = "";

        for (SafeZone sz : ZONES.values()) {
            if (sz.contains(to)) {
                insideAny = true;
                insideName = sz.name;
                break;
            }
        }

        String current = CURRENT_ZONE.get(p.getUniqueId());
        if (insideAny && current == null) {
            CURRENT_ZONE.put(p.getUniqueId(), insideName);
            p.sendTitle("§a§l🛡 SAFEZONE BETRETEN", "§7PvP ist hier deaktiviert", 5, 20, 5);
            p.playSound(p.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 0.6f, 1.8f);
        } else if (!insideAny && current != null) {
            CURRENT_ZONE.remove(p.getUniqueId());
            p.sendTitle("§c§l⚔ SAFEZONE VERLASSEN", "§ePvP ist ab jetzt aktiv!", 5, 20, 5);
            p.playSound(p.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 0.6f, 1.2f);
        }
    }

    public static void load() {
        // With no file the map is left as it was, and register then adds the default zone.
        if (!FILE.exists()) return;
        try {
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(FILE);
            // The map is cleared only after the file has been parsed, so a reload replaces the
            // zones instead of merging them.
            ZONES.clear();
            if (cfg.contains("zones")) {
                for (String key : cfg.getConfigurationSection("zones").getKeys(false)) {
                    // Missing fields take defaults: the section key as name, world "world", radius
                    // 50 and 0 for each coordinate.
                    String name = cfg.getString("zones." + key + ".name", key);
                    String world = cfg.getString("zones." + key + ".world", "world");
                    double x = cfg.getDouble("zones." + key + ".x");
                    double y = cfg.getDouble("zones." + key + ".y");
                    double z = cfg.getDouble("zones." + key + ".z");
                    double radius = cfg.getDouble("zones." + key + ".radius", 50.0);
                    
                    World w = Bukkit.getWorld(world);
                    // When the saved world is not loaded, the first loaded world is used instead;
                    // the zone then takes that world's name, and the next save writes it.
                    Location loc = w != null ? new Location(w, x, y, z) : new Location(Bukkit.getWorlds().get(0), x, y, z);
                    
                    SafeZone sz = new SafeZone(name, loc, radius);
                    // Names differing only in case collapse into one entry, and the later one read
                    // wins.
                    ZONES.put(name.toLowerCase(Locale.ROOT), sz);
                }
            }
        } catch (Exception e) { }
    }

    public static void save() {
        try {
            // Creates the data folder if needed; the YAML is rebuilt from the map alone, so
            // deleted zones disappear from the file.
            FILE.getParentFile().mkdirs();
            FileConfiguration cfg = new YamlConfiguration();
            for (SafeZone sz : ZONES.values()) {
                // The section key is the same lower-cased name as the map key, so load rebuilds
                // the same keys.
                String k = "zones." + sz.name.toLowerCase(Locale.ROOT);
                cfg.set(k + ".name", sz.name);
                cfg.set(k + ".world", sz.worldName);
                cfg.set(k + ".x", sz.x);
                cfg.set(k + ".y", sz.y);
                cfg.set(k + ".z", sz.z);
                cfg.set(k + ".radius", sz.radius);
            }
            cfg.save(FILE);
        } catch (Exception e) { }
    }
}
