// Stand-in for the Bukkit server: loads plugin.yml, enables the plugin, runs ticks and the console's lines.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class CraftServer {
    private final File dir;
    private final PrintStream out;
    private final PrintStream log;
    private final List<World> worlds = List.of(new World("world"), new World("world_nether"));
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final Messenger messenger = new Messenger();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console;
    private JavaPlugin plugin;
    private long lastTickNanos;

    /** The server keeps its files under dir; what players receive goes to out, log lines to log. */
    public CraftServer(File dir, PrintStream out, PrintStream log) {
        this.dir = dir;
        this.out = out;
        this.log = log;
        this.console = new ConsoleCommandSender(out);
    }

    /** Reads plugin.yml from the classpath, creates the main class, gives it its data folder and enables it. */
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Bukkit.setServer(this);
        Map<String, Object> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml not found on the classpath");
            yml = new Yaml().load(in);
        }
        String name = String.valueOf(yml.get("name"));
        Map<String, Object> cmds = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        for (Map.Entry<String, Object> e : cmds.entrySet()) {
            Map<String, Object> spec = e.getValue() instanceof Map ? (Map<String, Object>) e.getValue() : Map.of();
            Object a = spec.get("aliases");
            List<String> aliases = a instanceof List ? (List<String>) a : a == null ? List.of() : List.of(a.toString());
            PluginCommand cmd = new PluginCommand(e.getKey(), aliases);
            // Only the bare name and its aliases are registered here; Bukkit also accepts the
            // plugin-prefixed form, such as pluginname:command.
            commands.put(e.getKey().toLowerCase(Locale.ROOT), cmd);
            for (String alias : aliases) commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), cmd);
        }
        Map<String, Object> perms = (Map<String, Object>) yml.getOrDefault("permissions", Map.of());
        for (Map.Entry<String, Object> e : perms.entrySet()) {
            // Only each permission's default is read here; Bukkit also applies the children listed
            // under a permission.
            Object def = e.getValue() instanceof Map<?, ?> m ? m.get("default") : null;
            permissionDefaults.put(e.getKey(), def == null ? "op" : String.valueOf(def));
        }
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        for (Handler h : logger.getHandlers()) logger.removeHandler(h);
        logger.addHandler(new ConsoleHandler() {
            @Override
            public void publish(LogRecord r) {
                log.println("[" + r.getLevel() + "] [" + name + "] " + r.getMessage());
            }
        });
        plugin = (JavaPlugin) Class.forName(String.valueOf(yml.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(new File(dir, "plugins"), name), logger, commands);
        log.println("[INFO] Enabling " + name + " " + yml.get("version"));
        // onLoad is not called before onEnable here, unlike Bukkit.
        plugin.onEnable();
    }

    /** As Bukkit does: the plugin is disabled and its listeners dropped before the players leave. */
    public void stop() {
        plugin.onDisable();
        pluginManager.clearPlugins();
        for (Player p : getOnlinePlayers()) removePlayer(p);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public Messenger getMessenger() { return messenger; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public List<World> getWorlds() { return worlds; }
    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    public World getWorld(String name) {
        for (World w : worlds) if (w.getName().equals(name)) return w;
        return null;
    }

    public Player getPlayer(UUID uuid) {
        for (Player p : players.values()) if (p.getUniqueId().equals(uuid)) return p;
        return null;
    }

    /** The exact name (any case), else the online name it begins with that is closest in length. */
    public Player getPlayer(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        Player exact = players.get(lower);
        if (exact != null) return exact;
        Player best = null;
        for (Player p : players.values()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower)
                    && (best == null || p.getName().length() < best.getName().length())) best = p;
        }
        return best;
    }

    public int broadcastMessage(String message) {
        log.println("[INFO] " + message);
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
        return players.size();
    }

    public boolean hasPermission(String permission, boolean op) {
        String def = permissionDefaults.getOrDefault(permission, "op");
        // Only "true", "false" and "not op" are matched here. Bukkit also reads spellings such as
        // "notop" or "!op" as not-op, but here they fall to the op case.
        return switch (def.toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public void print(String line) {
        out.println(line);
    }

    public void removePlayer(Player p) {
        if (players.remove(p.getName().toLowerCase(Locale.ROOT)) == null) return;
        pluginManager.callEvent(new PlayerQuitEvent(p));
        p.setOnline(false);
        log.println("[INFO] " + p.getName() + " left the game");
    }

    /** A hit: the damage event first; if not cancelled the health drops, and at 0 the entity dies. */
    public void damage(Entity victim, Entity damager, DamageCause cause, double amount) {
        EntityDamageEvent event = damager != null ? new EntityDamageByEntityEvent(damager, victim, cause, amount)
                : new EntityDamageEvent(victim, cause, amount);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        // Only players lose health here; other entities keep theirs, unlike Bukkit.
        if (victim instanceof Player p) {
            p.setHealthValue(p.getHealth() - event.getFinalDamage());
            if (p.getHealth() <= 0) killPlayer(p, damager instanceof Player k ? k : null);
        }
    }

    /** The death event, then the drops fall (unless kept) and the player respawns at the world spawn. */
    public void killPlayer(Player p, Player killer) {
        p.setKiller(killer);
        p.setHealthValue(0);
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack s : p.getInventory().getContents()) if (s != null) drops.add(s);
        PlayerDeathEvent event = new PlayerDeathEvent(p, drops, p.getTotalExperience());
        pluginManager.callEvent(event);
        Location at = p.getLocation();
        if (!event.getKeepInventory()) {
            p.getInventory().clear();
            for (ItemStack s : event.getDrops()) at.getWorld().dropItemNaturally(at, s);
            p.setTotalExperience(0);
        }
        log.println("[INFO] " + p.getName() + " died");
        // Here the player is back at once with full health and no PlayerRespawnEvent is fired; in
        // Bukkit, respawning waits for the client and fires that event.
        p.setHealthValue(20.0);
        p.closeInventory();
        p.teleport(worlds.get(0).getSpawnLocation());
    }

    /** One server tick, paced at 20 per second as a real server runs, so wall-clock timers behave alike. */
    public void tick() {
        long wait = lastTickNanos + 50_000_000L - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastTickNanos = System.nanoTime();
        scheduler.tick();
    }

    /** Runs a command line as the sender types it (without the slash). */
    public void dispatch(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        PluginCommand cmd = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** One console line, as HOST.md's grammar gives it. */
    public void runLine(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        int colon = line.indexOf(": ");
        String[] w = line.split("\\s+");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            String who = line.substring(0, colon);
            String text = line.substring(colon + 2);
            if (who.equals("console")) {
                dispatch(console, text.startsWith("/") ? text.substring(1) : text);
                return;
            }
            Player p = online(who);
            if (p == null) return;
            // No PlayerCommandPreprocessEvent is fired before a player's command here, unlike
            // Bukkit.
            if (text.startsWith("/")) dispatch(p, text.substring(1));
            else chat(p, text);
            return;
        }
        switch (w[0]) {
            case "join" -> join(w[1], Arrays.asList(w).contains("op"));
            case "quit" -> {
                Player p = online(w[1]);
                if (p != null) removePlayer(p);
            }
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) tick();
            }
            case "tp" -> {
                Player p = online(w[1]);
                World world = w.length > 5 ? getWorld(w[5]) : null;
                if (p != null) p.teleport(new Location(world != null ? world : p.getWorld(),
                        Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            }
            case "attack" -> {
                Entity attacker = entity(w[1]);
                Entity victim = entity(w[2]);
                if (attacker != null && victim != null) damage(victim, attacker, DamageCause.ENTITY_ATTACK, w.length > 3 ? Double.parseDouble(w[3]) : 2.0);
            }
            case "kill" -> {
                Player p = online(w[1]);
                Entity killer = w.length > 3 && w[2].equals("by") ? entity(w[3]) : null;
                if (p != null) damage(p, killer, killer != null ? DamageCause.ENTITY_ATTACK : DamageCause.FALL, p.getHealth());
            }
            case "give" -> {
                Player p = online(w[1]);
                Material m = Material.matchMaterial(w[2]);
                if (m == null) log.println("[WARN] Unknown item " + w[2]);
                else if (p != null) p.getInventory().addItem(new ItemStack(m, w.length > 3 ? Integer.parseInt(w[3]) : 1));
            }
            case "use" -> use(w);
            case "click" -> click(w);
            case "spawn" -> {
                EntityType type = EntityType.fromName(w[1]);
                Entity e = type == null ? null : worlds.get(0).spawnEntity(new Location(worlds.get(0),
                        Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])), type);
                if (e != null && w.length > 5) e.setCustomName(w[5]);
            }
            case "show" -> show(w[1]);
            case "send" -> {
                Player p = online(w[1]);
                byte[] bytes = new byte[w.length - 3];
                for (int i = 3; i < w.length; i++) bytes[i - 3] = (byte) Integer.parseInt(w[i]);
                if (p != null) messenger.dispatchIncomingMessage(p, w[2], bytes);
            }
            default -> log.println("[WARN] Unknown console line: " + line);
        }
    }

    private Player online(String name) {
        Player p = players.get(name.toLowerCase(Locale.ROOT));
        if (p == null) log.println("[WARN] No player " + name + " online");
        return p;
    }

    /** A player by name, else an entity by its custom name. */
    private Entity entity(String name) {
        Player p = players.get(name.toLowerCase(Locale.ROOT));
        if (p != null) return p;
        for (World world : worlds) for (Entity e : world.getEntities()) if (name.equals(e.getCustomName())) return e;
        log.println("[WARN] No entity " + name);
        return null;
    }

    private void join(String name, boolean op) {
        if (players.containsKey(name.toLowerCase(Locale.ROOT))) return;
        Player p = new Player(this, name, op, worlds.get(0).getSpawnLocation());
        players.put(name.toLowerCase(Locale.ROOT), p);
        log.println("[INFO] " + name + " joined the game");
        // Only PlayerJoinEvent is fired here; Bukkit fires the async pre-login event and
        // PlayerLoginEvent before it.
        pluginManager.callEvent(new PlayerJoinEvent(p));
    }

    private void chat(Player p, String text) {
        // The chat event runs on the calling thread here, while Bukkit fires AsyncPlayerChatEvent
        // off the main thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(p, text);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        String formatted = String.format(event.getFormat(), p.getName(), event.getMessage());
        log.println("[INFO] " + formatted);
        for (Player r : getOnlinePlayers()) r.sendMessage(formatted);
    }

    /** With coordinates: on the entity standing in that block, else the block; without: in the air. */
    private void use(String[] w) {
        Player p = online(w[1]);
        if (p == null) return;
        if (w.length > 4) {
            Location at = new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            for (Entity e : p.getWorld().getEntities()) {
                if (e != p && e.getLocation().getBlock().getLocation().equals(at.getBlock().getLocation())) {
                    pluginManager.callEvent(new PlayerInteractAtEntityEvent(p, e));
                    return;
                }
            }
        }
        pluginManager.callEvent(new PlayerInteractEvent(p, w.length > 4 ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR,
                p.getInventory().getItemInMainHand()));
    }

    /** A click in the open menu; not cancelled, a left click swaps the slot with the cursor. */
    private void click(String[] w) {
        Player p = online(w[1]);
        InventoryView view = p == null ? null : p.getOpenInventory();
        if (view == null) return;
        int slot = Integer.parseInt(w[2]);
        ClickType type = w.length > 3 ? (w[3].equals("right") ? ClickType.RIGHT : ClickType.SHIFT_LEFT) : ClickType.LEFT;
        InventoryClickEvent event = new InventoryClickEvent(view, slot, type);
        pluginManager.callEvent(event);
        if (event.isCancelled() || p.getOpenInventory() != view) return;
        Inventory top = view.getTopInventory();
        // Any click type moves the slot's item straight into the player's inventory here; in
        // Bukkit, a left click puts it on the cursor.
        if (slot >= 0 && slot < top.getSize() && top.getItem(slot) != null) {
            ItemStack taken = top.getItem(slot);
            top.setItem(slot, null);
            p.getInventory().addItem(taken);
        }
    }

    private void show(String name) {
        Player p = online(name);
        if (p == null) return;
        String tag = "[" + p.getName() + " show] ";
        out.println(tag + p.getLocation() + " health " + p.getHealth() + (p.isOp() ? " op" : "")
                + (p.isGlowing() ? " glowing" : "") + " tab " + p.getPlayerListName());
        for (Player other : getOnlinePlayers()) if (!p.canSee(other)) out.println(tag + "cannot see " + other.getName());
        ItemStack[] inv = p.getInventory().getContents();
        for (int i = 0; i < inv.length; i++) if (inv[i] != null) out.println(tag + "inventory " + i + ": " + inv[i]);
        InventoryView view = p.getOpenInventory();
        if (view != null) {
            out.println(tag + "menu " + view.getTitle());
            for (int i = 0; i < view.getTopInventory().getSize(); i++) {
                ItemStack s = view.getTopInventory().getItem(i);
                if (s != null) out.println(tag + "menu " + i + ": " + s);
            }
        }
    }
}
