// Stand-in host (not a Minecraft class): does Forge's part of a start (loads the mod, fills the registries,
// common setup, RegisterCommandsEvent), runs a MinecraftServer and reads console lines (grammar in HOST.md).
// Tests create it in-process: StandInServer.start(modClass, dir, client, out), then runLine(...) per line.
// Beyond HOST.md: `mouse <name> <x> <y> [right]` (--client) the local player clicks its open screen at a GUI position; `swing <name>` (--client) the local player left-clicks into the air; `tp <name> <x> <y> <z> [<yaw> <pitch>] [<world>]` also turns the player, or moves a named
// entity; `use <name> <x> <y> <z>` right-clicks the entity standing in that block first (a boat seats the
// player; one that does nothing with it passes the click on to the block); `difficulty [<name>]` sets the
// world's difficulty as the vanilla command does, then prints it; `effect <name> <effect id> [<seconds>]` gives the
// player an effect (default 30 s; 0 seconds removes it), e.g. effect Ann minecraft:invisibility 5.
package net.minecraft.server;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.UsernameCache;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

import java.io.PrintStream;
import java.util.Optional;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private static final Pattern PLAYER_LINE = Pattern.compile("^([A-Za-z0-9_]{1,16}):\\s?(.*)$");
    /** The mod and the client side are loaded once per JVM (Forge's registries and buses are global). */
    private static final Set<String> LOADED_MODS = new HashSet<>();
    private static boolean clientStarted;

    private final MinecraftServer server;
    private final PrintStream out;
    private final boolean client;

    private StandInServer(MinecraftServer server, PrintStream out, boolean client) {
        this.server = server;
        this.out = out;
        this.client = client;
    }

    /**
     * Starts as Forge would: game folder, dist, the mod (may be null), RegisterEvent and FMLCommonSetupEvent on
     * the mod bus, the client side with --client, then the server (overworld + nether) and RegisterCommandsEvent.
     */
    public static synchronized StandInServer start(String modClass, Path dir, boolean client, PrintStream out) throws Exception {
        logToStderr();
        FMLPaths.setGameDir(dir);
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        // Forge posts RegisterEvent once for each registry; this stub posts a single
        // RegisterEvent. A mod class already loaded in this JVM is not loaded, registered or set
        // up again when start runs again.
        if (modClass != null && LOADED_MODS.add(modClass)) {
            FMLJavaModLoadingContext.loadMod(modClass);
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent());
            FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        }
        if (client && !clientStarted) {
            clientStarted = true;
            Minecraft.startClient();
        }
        MinecraftServer server = new MinecraftServer(dir, out, !client);
        ServerLifecycleHooks.setCurrentServer(server);
        // Forge posts RegisterCommandsEvent each time a Commands object is built, including on
        // reload; here it is posted once per start, after the server exists.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return new StandInServer(server, out, client);
    }

    private static boolean loggingSet;

    /** Log lines (INFO and up) go to stderr, unless a log4j configuration file was given. */
    private static void logToStderr() {
        if (loggingSet || System.getProperty("log4j.configurationFile") != null || System.getProperty("log4j2.configurationFile") != null) return;
        loggingSet = true;
        var b = org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory.newConfigurationBuilder();
        b.add(b.newAppender("stderr", "Console")
                .addAttribute("target", org.apache.logging.log4j.core.appender.ConsoleAppender.Target.SYSTEM_ERR)
                .add(b.newLayout("PatternLayout").addAttribute("pattern", "[%d{HH:mm:ss}] [%t/%level] [%logger{1}]: %msg%n")));
        b.add(b.newRootLogger(org.apache.logging.log4j.Level.INFO).add(b.newAppenderRef("stderr")));
        org.apache.logging.log4j.core.config.Configurator.reconfigure(b.build());
    }

    public MinecraftServer server() { return server; }

    public ServerPlayer player(String name) { return server.getPlayerList().getPlayerByName(name); }

    /** Disconnects everyone (logout events, data files written) and clears the current server. */
    public void stop() {
        server.stopServer();
        if (ServerLifecycleHooks.getCurrentServer() == server) ServerLifecycleHooks.setCurrentServer(null);
    }

    /** Runs several console lines. */
    public void run(String... lines) { for (String l : lines) runLine(l); }

    /** Runs one console line; false if it could not be run (the reason is printed as `[console] ...`). */
    public boolean runLine(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        try {
            return dispatch(line);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return error("Error running '" + line + "': " + e);
        }
    }

    private boolean error(String msg) {
        server.print("[console] " + msg);
        return false;
    }

    private boolean dispatch(String line) {
        if (line.startsWith("console:")) {
            String cmd = line.substring("console:".length()).strip();
            CommandSourceStack source = server.createCommandSourceStack();
            server.getCommands().performPrefixedCommand(source, cmd);
            return true;
        }
        Matcher m = PLAYER_LINE.matcher(line);
        if (m.matches()) return playerTyped(m.group(1), m.group(2));

        String[] a = line.split("\\s+");
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "join": return join(a);
            case "quit": return quit(a);
            case "tick": return tick(a);
            case "tp": return tp(a);
            case "show": return show(a);
            case "key": return key(a);
            case "mouse": return mouse(a);
            case "swing": return swing(a);
            case "attack": return attack(a);
            case "kill": return kill(a);
            case "break": return breakBlock(a);
            case "setblock": return setblock(a);
            case "give": return give(a);
            case "use": return use(a);
            case "click": return click(a);
            case "spawn": return spawn(a);
            case "difficulty": return difficulty(a);
            case "effect": return effect(a);
            default: return error("Unknown console line: " + line);
        }
    }

    private ServerPlayer needPlayer(String name) {
        ServerPlayer p = player(name);
        if (p == null) error("No player online named " + name);
        return p;
    }

    private boolean join(String[] a) {
        if (a.length < 2) return error("Usage: join <name> [op] [mods=<id,...>] [packs=<name,...>]");
        String name = a[1];
        if (!name.matches("[A-Za-z0-9_]{1,16}")) return error("Invalid player name: " + name);
        if (player(name) != null) return error(name + " is already online");
        boolean op = false;
        List<String> mods = new ArrayList<>();
        List<String> packs = new ArrayList<>();
        for (int i = 2; i < a.length; i++) {
            String opt = a[i];
            if (opt.equalsIgnoreCase("op")) op = true;
            else if (opt.startsWith("mods=")) mods.addAll(split(opt.substring(5)));
            else if (opt.startsWith("packs=")) packs.addAll(split(opt.substring(6)));
            else return error("Unknown join option: " + opt);
        }
        ServerPlayer p = server.getPlayerList().placeNewPlayer(name, op, mods, packs);
        if (p == null) return true;
        UsernameCache.setUsername(p.getUUID(), name);
        if (client && !p.hasDisconnected()) Minecraft.playerJoined(p);
        return true;
    }

    private static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : csv.split(",")) if (!s.isBlank()) out.add(s.strip());
        return out;
    }

    private boolean quit(String[] a) {
        if (a.length < 2) return error("Usage: quit <name>");
        ServerPlayer p = needPlayer(a[1]);
        if (p == null) return false;
        p.connection.onDisconnect();
        return true;
    }

    private boolean playerTyped(String name, String text) {
        ServerPlayer p = needPlayer(name);
        if (p == null) return false;
        if (text.startsWith("/")) {
            String cmd = text.substring(1);
            if (client && Minecraft.runClientCommand(p, cmd)) return true;
            server.getCommands().performPrefixedCommand(net.minecraft.commands.CommandSourceStack.forPlayer(p), cmd);
            return true;
        }
        ServerChatEvent event = new ServerChatEvent(p, text, Component.literal(text));
        if (MinecraftForge.EVENT_BUS.post(event)) return true;
        // The chat type decorates the (possibly changed) message with the sender's name, as "<Name> message".
        Component shown = Component.literal("<" + p.getGameProfile().getName() + "> ").append(event.getMessage());
        for (ServerPlayer other : server.getPlayerList().getPlayers()) other.sendSystemMessage(shown);
        return true;
    }

    private boolean tick(String[] a) {
        int n = 1;
        if (a.length > 1) {
            try {
                n = Integer.parseInt(a[1]);
            } catch (NumberFormatException e) {
                return error("Not a number: " + a[1]);
            }
        }
        for (int i = 0; i < n; i++) {
            // Minecraft ticks the server on its own, about 20 times a second. Here a tick happens
            // only when a tick line runs, and with --client the client is ticked right after each
            // server tick.
            server.tickServer();
            if (client) Minecraft.tickClient();
        }
        return true;
    }

    private boolean tp(String[] a) {
        if (a.length < 5) return error("Usage: tp <name> <x> <y> <z> [<yaw> <pitch>] [<world>]");
        Entity p = entity(a[1]);
        if (p == null) return error("No player or named entity " + a[1]);
        ServerLevel level = (ServerLevel) p.level();
        int w = a.length > 6 ? 7 : 5;
        if (a.length > w) {
            level = levelByName(a[w]);
            if (level == null) return error("Unknown world: " + a[w]);
        }
        double x, y, z;
        float yaw = p.getYRot(), pitch = p.getXRot();
        try {
            x = coord(a[2], p.getX());
            y = coord(a[3], p.getY());
            z = coord(a[4], p.getZ());
            if (w == 7) {
                yaw = (float) coord(a[5], yaw);
                pitch = (float) coord(a[6], pitch);
            }
        } catch (NumberFormatException e) {
            return error("Not a coordinate: " + e.getMessage());
        }
        if (p instanceof ServerPlayer sp) sp.teleportTo(level, x, y, z, yaw, pitch);
        else if (level == p.level()) p.moveTo(x, y, z, yaw, pitch);
        else return error("Only players change worlds");
        return true;
    }

    private static double coord(String s, double current) {
        if (s.startsWith("~")) return current + (s.length() == 1 ? 0 : Double.parseDouble(s.substring(1)));
        return Double.parseDouble(s);
    }

    /** overworld / nether / the_nether / minecraft:the_nether ... */
    public ServerLevel levelByName(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.equals("nether")) n = "the_nether";
        if (n.equals("end")) n = "the_end";
        ResourceLocation id = ResourceLocation.tryParse(n);
        if (id == null) return null;
        for (ServerLevel l : server.getAllLevels()) if (l.dimension().location().equals(id)) return l;
        return null;
    }

    private boolean show(String[] a) {
        if (a.length < 2) return error("Usage: show <name>");
        ServerPlayer p = needPlayer(a[1]);
        if (p == null) return false;
        for (String l : showLines(p)) server.print("[" + p.getGameProfile().getName() + " show] " + MinecraftServer.oneLine(l));
        return true;
    }

    /** What `show` prints for a player (without the `[Name show]` prefix). */
    public List<String> showLines(ServerPlayer p) {
        List<String> out = new ArrayList<>();
        out.add(String.format(Locale.ROOT, "position %.2f %.2f %.2f %s", p.getX(), p.getY(), p.getZ(), p.level().dimension().location()));
        out.add(String.format(Locale.ROOT, "health %.1f/%.1f", p.getHealth(), p.getMaxHealth()));
        out.add("gamemode " + p.gameMode.getGameModeForPlayer().getName());
        Component tab = p.getTabListDisplayName();
        out.add("tabname " + (tab == null ? p.getGameProfile().getName() : tab.getString()));
        for (MobEffectInstance e : p.getActiveEffects())
            out.add("effect " + BuiltInRegistries.MOB_EFFECT.getKey(e.getEffect()) + " amplifier " + e.getAmplifier() + " duration " + e.getDuration());
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty()) out.add("inventory " + i + ": " + ServerPlayer.describe(s));
        }
        for (int i = 0; i < p.getEnderChestInventory().getContainerSize(); i++) {
            ItemStack s = p.getEnderChestInventory().getItem(i);
            if (!s.isEmpty()) out.add("enderchest " + i + ": " + ServerPlayer.describe(s));
        }
        Component title = p.getMenuTitle();
        if (title != null) {
            out.add("menu " + title.getString());
            for (String l : p.menuSlotLines()) out.add("menu " + l);
        }
        if (!p.containerMenu.getCarried().isEmpty()) out.add("menu carried: " + ServerPlayer.describe(p.containerMenu.getCarried()));
        if (client) out.addAll(Minecraft.showLines(p));
        return out;
    }

    private boolean key(String[] a) {
        if (a.length < 3) return error("Usage: key <name> <key>");
        if (!client) return error("key needs --client");
        ServerPlayer p = needPlayer(a[1]);
        if (p == null) return false;
        if (!Minecraft.isLocal(p)) return error(a[1] + " is not the local player");
        if (!Minecraft.pressKey(a[2])) return error("Nothing is bound to " + a[2]);
        return true;
    }

    /** mouse <name> <x> <y> [right]: the local player clicks its open screen (left by default). */
    private boolean mouse(String[] a) {
        if (a.length < 4) return error("Usage: mouse <name> <x> <y> [right]");
        if (!client) return error("mouse needs --client");
        ServerPlayer p = needPlayer(a[1]);
        if (p == null) return false;
        if (!Minecraft.isLocal(p) || Minecraft.getInstance().screen == null) return error(a[1] + " has no screen open");
        try {
            Minecraft.clickMouse(Double.parseDouble(a[2]), Double.parseDouble(a[3]), a.length > 4 && a[4].equalsIgnoreCase("right") ? 1 : 0);
        } catch (NumberFormatException e) {
            return error("Not a position: " + a[2] + " " + a[3]);
        }
        return true;
    }

    /** swing <name>: the local player left-clicks into the air (no screen open, nothing targeted). */
    private boolean swing(String[] a) {
        if (a.length < 2) return error("Usage: swing <name>");
        if (!client) return error("swing needs --client");
        ServerPlayer p = needPlayer(a[1]);
        if (p == null) return false;
        if (!Minecraft.isLocal(p) || !Minecraft.leftClickAir()) return error(a[1] + " is not the local player or has a screen open");
        return true;
    }

    /** A player by name, else an entity by custom name or UUID (in any level). */
    private Entity entity(String name) {
        ServerPlayer p = player(name);
        if (p != null) return p;
        for (ServerLevel l : server.getAllLevels()) {
            for (Entity e : l.getAllEntities()) {
                if (e.isRemoved()) continue;
                if (e.hasCustomName() && e.getCustomName().getString().equals(name)) return e;
                if (e.getStringUUID().equalsIgnoreCase(name)) return e;
            }
        }
        return null;
    }

    /** attack <attacker> <victim> [<damage>]: AttackEntityEvent for a player attacker, then the hit (default 1). */
    private boolean attack(String[] a) {
        if (a.length < 3) return error("Usage: attack <attacker> <victim> [<damage>]");
        Entity attacker = entity(a[1]);
        if (attacker == null) return error("No player or named entity " + a[1]);
        Entity victim = entity(a[2]);
        if (victim == null) return error("No player or named entity " + a[2]);
        float damage = 1f;
        if (a.length > 3) {
            try {
                damage = Float.parseFloat(a[3]);
            } catch (NumberFormatException e) {
                return error("Not a number: " + a[3]);
            }
        }
        DamageSource source;
        if (attacker instanceof Player p) {
            if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(p, victim))) return true;
            source = attacker.damageSources().playerAttack(p);
        } else if (attacker instanceof LivingEntity l) {
            source = attacker.damageSources().mobAttack(l);
        } else {
            return error(a[1] + " cannot attack");
        }
        victim.hurt(source, damage);
        respawnIfDead(victim);
        return true;
    }

    /** kill <name> [by <killer>]: lethal damage from the killer, or from a fall; a dead player respawns. */
    private boolean kill(String[] a) {
        if (a.length < 2) return error("Usage: kill <name> [by <killer>]");
        Entity victim = entity(a[1]);
        if (victim == null) return error("No player or named entity " + a[1]);
        DamageSource source = victim.damageSources().fall();
        if (a.length >= 4 && a[2].equalsIgnoreCase("by")) {
            Entity killer = entity(a[3]);
            if (killer == null) return error("No player or named entity " + a[3]);
            if (killer instanceof Player p) source = killer.damageSources().playerAttack(p);
            else if (killer instanceof LivingEntity l) source = killer.damageSources().mobAttack(l);
            else return error(a[3] + " cannot kill");
        } else if (a.length > 2) {
            return error("Usage: kill <name> [by <killer>]");
        }
        if (victim instanceof LivingEntity l) {
            l.hurt(source, Float.MAX_VALUE);
            if (!l.isDeadOrDying()) server.print("[console] " + a[1] + " survived");
        } else {
            victim.kill();
        }
        respawnIfDead(victim);
        return true;
    }

    private void respawnIfDead(Entity e) {
        // In Minecraft a dead player stays dead until its client asks to respawn; here the player
        // is respawned at once, right after the hit or the kill.
        if (e instanceof ServerPlayer p && p.isDeadOrDying()) server.getPlayerList().respawnIfDead(p);
    }

    /** break <name> <x> <y> <z>: BreakEvent; unless canceled the block is destroyed (dropping unless creative). */
    private boolean breakBlock(String[] a) {
        if (a.length < 5) return error("Usage: break <name> <x> <y> <z>");
        ServerPlayer p = needPlayer(a[1]);
        if (p == null) return false;
        BlockPos pos;
        try {
            pos = pos(a[2], a[3], a[4]);
        } catch (NumberFormatException e) {
            return error("Not a block position: " + String.join(" ", rest(a, 2)));
        }
        ServerLevel level = p.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return error("There is no block at " + pos.toShortString());
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, p))) {
            // The client had already removed it: the real block is sent back.
            p.connection.send(new ClientboundBlockUpdatePacket(pos, level.getBlockState(pos)));
            return true;
        }
        level.destroyBlock(pos, !p.isCreative());
        return true;
    }

    /** setblock <x> <y> <z> <block> [<world>] */
    private boolean setblock(String[] a) {
        if (a.length < 5) return error("Usage: setblock <x> <y> <z> <block> [<world>]");
        ServerLevel level = server.overworld();
        if (a.length > 5) {
            level = levelByName(a[5]);
            if (level == null) return error("Unknown world: " + a[5]);
        }
        BlockPos pos;
        try {
            pos = pos(a[1], a[2], a[3]);
        } catch (NumberFormatException e) {
            return error("Not a block position: " + a[1] + " " + a[2] + " " + a[3]);
        }
        ResourceLocation id = ResourceLocation.tryParse(a[4]);
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) return error("Unknown block: " + a[4]);
        level.setBlock(pos, BuiltInRegistries.BLOCK.get(id).defaultBlockState(), 3);
        return true;
    }

    /** give <name> <item> [<count>]: into the empty main hand, else the inventory; what does not fit is dropped. */
    private boolean give(String[] a) {
        if (a.length < 3) return error("Usage: give <name> <item> [<count>]");
        ServerPlayer p = needPlayer(a[1]);
        if (p == null) return false;
        ResourceLocation id = ResourceLocation.tryParse(a[2]);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return error("Unknown item: " + a[2]);
        int count = 1;
        if (a.length > 3) {
            try {
                count = Integer.parseInt(a[3]);
            } catch (NumberFormatException e) {
                return error("Not a number: " + a[3]);
            }
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
        if (p.getMainHandItem().isEmpty()) {
            int n = Math.min(stack.getCount(), stack.getMaxStackSize());
            p.setItemInHand(InteractionHand.MAIN_HAND, stack.split(n));
        }
        if (!stack.isEmpty() && !p.getInventory().add(stack) && !stack.isEmpty()) p.drop(stack, false);
        return true;
    }

    /** use <name> [<x> <y> <z>]: right-click with the main-hand item, on a block's top face (or the entity in it) when given. */
    private boolean use(String[] a) {
        if (a.length != 2 && a.length != 5) return error("Usage: use <name> [<x> <y> <z>]");
        ServerPlayer p = needPlayer(a[1]);
        if (p == null) return false;
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ServerLevel level = p.serverLevel();
        if (a.length == 5) {
            BlockPos pos;
            try {
                pos = pos(a[2], a[3], a[4]);
            } catch (NumberFormatException e) {
                return error("Not a block position: " + String.join(" ", rest(a, 2)));
            }
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Player || e.isRemoved() || !e.blockPosition().equals(pos)) continue;
                if (e.interact(p, hand).consumesAction()) return true;
            }
            BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5), Direction.UP, pos, false);
            PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(p, hand, pos, hit);
            if (MinecraftForge.EVENT_BUS.post(event)) return true;
            ItemStack held = p.getItemInHand(hand);
            if (!held.isEmpty()) held.getItem().useOn(new UseOnContext(p, hand, hit));
            return true;
        }
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, hand))) return true;
        ItemStack held = p.getItemInHand(hand);
        if (held.isEmpty()) return true;
        InteractionResultHolder<ItemStack> result = held.getItem().use(level, p, hand);
        if (result.getObject() != held) p.setItemInHand(hand, result.getObject());
        return true;
    }

    /** click <name> <slot> [right|shift]: a click in the open menu (left pickup by default). */
    private boolean click(String[] a) {
        if (a.length < 3) return error("Usage: click <name> <slot> [right|shift]");
        ServerPlayer p = needPlayer(a[1]);
        if (p == null) return false;
        // the player's own inventory is clicked while the local client shows it
        boolean inventory = client && Minecraft.isLocal(p) && Minecraft.getInstance().screen instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen;
        if (p.getMenuTitle() == null && !inventory) return error(a[1] + " has no menu open");
        int slot;
        try {
            slot = Integer.parseInt(a[2]);
        } catch (NumberFormatException e) {
            return error("Not a slot number: " + a[2]);
        }
        int button = 0;
        ClickType type = ClickType.PICKUP;
        if (a.length > 3) {
            switch (a[3].toLowerCase(Locale.ROOT)) {
                case "right" -> button = 1;
                case "shift" -> type = ClickType.QUICK_MOVE;
                case "left" -> { }
                default -> { return error("Unknown click: " + a[3]); }
            }
        }
        p.containerMenu.clicked(slot, button, type, p);
        return true;
    }

    /** spawn <entity> <x> <y> <z> [<name>]: FinalizeSpawn listeners may refuse it. */
    private boolean spawn(String[] a) {
        if (a.length < 5) return error("Usage: spawn <entity> <x> <y> <z> [<name>]");
        Optional<EntityType<?>> type = EntityType.byString(a[1]);
        if (type.isEmpty()) return error("Unknown entity: " + a[1]);
        double x, y, z;
        try {
            x = Double.parseDouble(a[2]);
            y = Double.parseDouble(a[3]);
            z = Double.parseDouble(a[4]);
        } catch (NumberFormatException e) {
            return error("Not a position: " + String.join(" ", rest(a, 2)));
        }
        ServerLevel level = server.overworld();
        Entity e = type.get().create(level);
        if (e == null) return error("Cannot spawn " + a[1]);
        if (a.length > 5) e.setCustomName(Component.literal(String.join(" ", rest(a, 5))));
        e.moveTo(x, y, z, 0f, 0f);
        // Minecraft's Mob.finalizeSpawn returns spawn group data, not a yes or no. This stub's
        // version gives false when a FinalizeSpawn listener refused the spawn, and the entity is
        // then never added to the level.
        if (e instanceof Mob mob && !mob.finalizeSpawn(level, MobSpawnType.COMMAND)) {
            server.print("[console] The spawn of " + a[1] + " was refused");
            return true;
        }
        level.addFreshEntity(e);
        return true;
    }

    /** difficulty [<name>]: sets the world's difficulty when given, then prints the current one. */
    private boolean difficulty(String[] a) {
        if (a.length > 1) {
            net.minecraft.world.Difficulty d;
            try {
                d = net.minecraft.world.Difficulty.valueOf(a[1].toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return error("Unknown difficulty: " + a[1]);
            }
            server.setDifficulty(d, false);
        }
        server.print("[console] difficulty " + server.getWorldData().getDifficulty().getKey());
        return true;
    }

    /** effect <name> <effect id> [<seconds>]: adds the effect for that long (default 30 s), or removes it at 0. */
    private boolean effect(String[] a) {
        ServerPlayer p = a.length < 3 ? null : needPlayer(a[1]);
        if (p == null || a.length > 3 && !a[3].matches("\\d+")) return error("Usage: effect <name> <effect id> [<seconds>]");
        var effect = BuiltInRegistries.MOB_EFFECT.getOptional(ResourceLocation.tryParse(a[2])).orElse(null);
        if (effect == null) return error("Unknown effect: " + a[2]);
        // Minecraft's /effect give accepts only 1 second or more; this host line treats 0 as
        // removing the effect.
        int seconds = a.length > 3 ? Integer.parseInt(a[3]) : 30;
        if (seconds == 0) p.removeEffect(effect);
        else p.addEffect(new MobEffectInstance(effect, seconds * 20));
        return true;
    }

    static String[] rest(String[] a, int from) { return Arrays.copyOfRange(a, from, a.length); }

    static BlockPos pos(String x, String y, String z) {
        return new BlockPos(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z));
    }
}
