// Stand-in for Minecraft's game client (Minecraft): no window, renderer or sound engine. With --client the host
// drives it: the first player to join is the local player (its client-side code runs in this process),
// key presses and client commands come from console lines, and a rendered frame is a list of recorded draw calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.GameType;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.UUID;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** GUI-scaled window size (854x480 window at GUI scale 2). */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    /** The local player: the client's copy of the integrated server's player (same UUID and profile). */
    public LocalPlayer player;
    public final Options options = new Options();
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public final Font font = new Font();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final ForgeGui gui = new ForgeGui(this);

    private ServerPlayer localPlayer;
    private Connection loggedIn;
    private ClientPacketListener connection;
    private PackRepository packRepository;
    private final SoundManager soundManager = new SoundManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final Map<UUID, RemotePlayer> remotePlayers = new LinkedHashMap<>();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Map<String, PlayerRenderer> playerRenderers = new LinkedHashMap<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private boolean started;
    /** Players whose join has finished (a later packet to one of them does not make it the local player). */
    private final java.util.Set<ServerPlayer> joined = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
    private double mouseX, mouseY;

    private Minecraft() {
        keyMappings.add(options.keyInventory);
        playerRenderers.put("default", new PlayerRenderer(false));
        playerRenderers.put("slim", new PlayerRenderer(true));
    }

    public static Minecraft getInstance() { return INSTANCE; }

    public ClientPacketListener getConnection() { return connection; }

    public PackRepository getResourcePackRepository() { return packRepository; }

    public SoundManager getSoundManager() { return soundManager; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    /** No real frames: the client runs at its frame limit (capped at 60 with vsync). */
    public int getFps() {
        // Minecraft reports the frames counted over the last second; here a limit of 120 with
        // vsync on gives 60.
        int limit = options.framerateLimit().get();
        return options.enableVsync().get() ? Math.min(limit, 60) : limit;
    }

    /** The server-side player object behind the local player (null without a local player). */
    public ServerPlayer localServerPlayer() { return localPlayer; }

    public List<KeyMapping> getKeyMappings() { return keyMappings; }

    public Map<String, PlayerRenderer> getPlayerRenderers() { return playerRenderers; }

    public CommandDispatcher<CommandSourceStack> getClientCommands() { return clientCommands; }

    public boolean isStarted() { return started; }

    /** Opens a screen (null closes the current one); Forge's Opening/Closing events may change or stop it. */
    public void setScreen(Screen newScreen) {
        // Null leaves no screen here; Minecraft opens the title screen when there is no level and,
        // while the player is dead, the death screen.
        if (newScreen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(screen, newScreen);
            if (MinecraftForge.EVENT_BUS.post(opening)) return;
            newScreen = opening.getNewScreen();
        }
        Screen old = screen;
        if (old != null && old != newScreen) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        screen = newScreen;
        // Always the fixed 427x240 here; Minecraft passes the window's current GUI-scaled size.
        if (newScreen != null) newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    // ---- host hooks (stand-in only) ----

    /** Client start (after FMLCommonSetupEvent): key mappings, HUD overlays, render layers on the mod bus; client commands on the forge bus. */
    public static void startClient() {
        Minecraft mc = INSTANCE;
        if (mc.started) return;
        mc.started = true;
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterKeyMappingsEvent(mc.keyMappings));
        modBus.post(new RegisterGuiOverlaysEvent());
        modBus.post(new EntityRenderersEvent.AddLayers(mc.playerRenderers));
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(mc.clientCommands));
    }

    /**
     * A player joined the server; the first one while there is no local player becomes it (its mods= join this client's
     * ModList). A new connection logs the client in (LoggingIn); a respawn keeps the connection.
     */
    public static void playerJoined(ServerPlayer p) {
        Minecraft mc = INSTANCE;
        mc.joined.add(p);
        ServerPlayer old = mc.localPlayer;
        // a local player left over from a stopped or other server is no longer connected
        if (old != null && (old.hasDisconnected() || old.getServer() != p.getServer())) playerLeft(old);
        if (!mc.started || mc.localPlayer != null) return;
        mc.localPlayer = p;
        mc.player = new LocalPlayer(p);
        mc.gameMode = new MultiPlayerGameMode(p);
        mc.connection = new ClientPacketListener(p);
        Connection conn = p.connection.connection;
        List<String> mods = conn.getModList();
        if (mods != null) for (String mod : mods) ModList.get().addMod(mod, "0.0NONE");
        mc.packRepository = buildPacks(conn.getResourcePacks());
        if (conn != mc.loggedIn) {
            mc.loggedIn = conn;
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        }
    }

    private static PackRepository buildPacks(List<String> names) {
        List<Pack> packs = new ArrayList<>();
        packs.add(new Pack("vanilla", Component.literal("Default"), Component.literal("The default look and feel of Minecraft")));
        packs.add(new Pack("mod_resources", Component.literal("Mod Resources"), Component.literal("Resources for loaded mods")));
        if (names != null) for (String n : names) packs.add(new Pack("file/" + n, Component.literal(n), Component.literal("")));
        return new PackRepository(packs, packs);
    }

    /**
     * True if p is the local player. While there is none, the player whose join is in progress (the newest
     * online player) becomes it here already, so messages sent from its login listeners reach the client.
     */
    public static boolean isLocal(ServerPlayer p) {
        Minecraft mc = INSTANCE;
        if (mc.started && mc.localPlayer == null && p != null && !p.hasDisconnected() && p.getServer() != null && !mc.joined.contains(p)) {
            List<ServerPlayer> online = p.getServer().getPlayerList().getPlayers();
            if (!online.isEmpty() && online.get(online.size() - 1) == p) playerJoined(p);
        }
        return p != null && p == mc.localPlayer;
    }

    /** A player left; if it was the local player the client is disconnected (no player, no screen). */
    public static void playerLeft(ServerPlayer p) {
        Minecraft mc = INSTANCE;
        if (mc.localPlayer != p) return;
        mc.setScreen(null);
        mc.localPlayer = null;
        mc.player = null;
        mc.gameMode = null;
        mc.connection = null;
        mc.packRepository = null;
        mc.remotePlayers.clear();
    }

    /** The local player died: the client shows the death screen with the death message (no hardcore worlds here). */
    public static void playerDied(ServerPlayer p, Component message) {
        if (isLocal(p)) INSTANCE.setScreen(new DeathScreen(message, false));
    }

    /** The server respawned the local player at once: the client plays the new player, its screen (the death screen) stays open. */
    public static void playerRespawned(ServerPlayer old, ServerPlayer fresh) {
        Minecraft mc = INSTANCE;
        Screen open = mc.screen;
        mc.screen = null; // not closed: it stays open for the new player
        playerLeft(old);
        playerJoined(fresh);
        mc.screen = open;
    }

    /** One client tick: ClientTickEvent START, vanilla key handling, the screen's tick, ClientTickEvent END. */
    public static void tickClient() {
        Minecraft mc = INSTANCE;
        if (!mc.started) return;
        if (mc.player != null) mc.player.syncFromServer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.screen != null) {
            mc.screen.tick();
        } else if (mc.player != null) {
            // Only the inventory key is handled here; Minecraft also handles chat, hotbar, drop
            // and the other vanilla keys.
            while (mc.options.keyInventory.consumeClick()) {
                if (mc.screen == null) mc.setScreen(mc.gameMode.getPlayerMode() == GameType.CREATIVE
                        ? new CreativeModeInventoryScreen(mc.player) : new InventoryScreen(mc.player));
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * The local player presses a key: a letter/digit (i), a GLFW name (KEY_I, GLFW_KEY_I, escape) or a
     * mapping name (key.grimforge.clan_menu). Escape closes the open screen. Returns false if nothing used it.
     */
    public static boolean pressKey(String key) {
        Minecraft mc = INSTANCE;
        if (!mc.started || mc.player == null) return false;
        for (KeyMapping m : mc.keyMappings) {
            if (m.getName().equals(key)) {
                m.click();
                return true;
            }
        }
        int code = keyCode(key);
        // With no screen open, Escape goes on to the key mappings here; Minecraft opens the pause
        // menu instead.
        if (code == GLFW.GLFW_KEY_ESCAPE && mc.screen != null) {
            if (mc.screen.shouldCloseOnEsc()) mc.screen.onClose();
            return true;
        }
        if (code == InputConstants.UNKNOWN_KEY) return false;
        return !KeyMapping.click(mc.keyMappings, InputConstants.getKey(InputConstants.Type.KEYSYM, code)).isEmpty();
    }

    /**
     * The local player left-clicks with nothing targeted and no screen open: Forge's LeftClickEmpty fires on the
     * client, and the server sees only the arm swing. Returns false if there is no local player or a screen is open.
     */
    public static boolean leftClickAir() {
        Minecraft mc = INSTANCE;
        if (!mc.started || mc.player == null || mc.screen != null) return false;
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickEmpty(mc.player));
        mc.localPlayer.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        return true;
    }

    /** Key name to GLFW key code (letters, digits, F1-F12 and a few named keys; constants only, GLFW itself is never loaded). */
    private static int keyCode(String key) {
        String k = key.toUpperCase(Locale.ROOT);
        if (k.startsWith("GLFW_")) k = k.substring(5);
        if (k.startsWith("KEY_")) k = k.substring(4);
        if (k.length() == 1) {
            char c = k.charAt(0);
            if (c >= 'A' && c <= 'Z') return GLFW.GLFW_KEY_A + (c - 'A');
            if (c >= '0' && c <= '9') return GLFW.GLFW_KEY_0 + (c - '0');
        }
        if (k.matches("F([1-9]|1[0-2])")) return GLFW.GLFW_KEY_F1 + Integer.parseInt(k.substring(1)) - 1;
        return switch (k) {
            case "ESCAPE", "ESC" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER", "RETURN" -> GLFW.GLFW_KEY_ENTER;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "LEFT_SHIFT", "SHIFT" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "LEFT_CONTROL", "CTRL" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            default -> InputConstants.UNKNOWN_KEY;
        };
    }

    /** The local player moves the mouse to a GUI position and clicks (0 = left): ScreenEvent.MouseButtonPressed Pre/Post around the screen. */
    public static boolean clickMouse(double x, double y, int button) {
        Minecraft mc = INSTANCE;
        mc.mouseX = x;
        mc.mouseY = y;
        Screen s = mc.screen;
        if (s == null) return false;
        if (MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x, y, button))) return true;
        boolean handled = s.mouseClicked(x, y, button);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(s, x, y, button, handled));
        return handled;
    }

    /**
     * A command typed by the player p: if p is the local player and the command's first word is a client
     * command, it runs here and true is returned; otherwise false (the host sends it to the server).
     */
    public static boolean runClientCommand(ServerPlayer p, String commandLine) {
        Minecraft mc = INSTANCE;
        if (p == null || p != mc.localPlayer) return false;
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String root = line.split(" ", 2)[0];
        if (root.isEmpty() || mc.clientCommands.getRoot().getChild(root) == null) return false;
        try {
            mc.clientCommands.execute(line, CommandSourceStack.forPlayer(p));
        } catch (CommandSyntaxException e) {
            p.sendSystemMessage(Component.literal("\u00a7c" + e.getMessage()));
        }
        return true;
    }

    /**
     * Renders one frame and returns what it drew: the other players in view (each with its render layers),
     * the HUD overlays, then the open screen (with Forge's screen render events).
     */
    public List<String> renderFrame() {
        GuiGraphics g = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        if (player == null) return g.getDrawn();
        player.syncFromServer();
        // Only other players are drawn from the world; Minecraft also draws blocks and all other
        // entities.
        renderOtherPlayers(g.getDrawn());
        gui.render(g, 0f);
        if (screen != null) {
            int mx = (int) mouseX, my = (int) mouseY;
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, g, mx, my, 0f))) {
                screen.render(g, mx, my, 0f);
            }
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mx, my, 0f));
        }
        return g.getDrawn();
    }

    /** Every other connected player in the local player's level, drawn at its position relative to the camera (the local player's eyes). */
    private void renderOtherPlayers(List<String> out) {
        MultiBufferSource.BufferSource buffer = new MultiBufferSource.BufferSource(out);
        java.util.Set<UUID> seen = new java.util.HashSet<>();
        for (ServerPlayer other : localPlayer.getServer().getPlayerList().getPlayers()) {
            // No distance or view check here: every player in the level is drawn, while Minecraft
            // skips entities outside the view.
            if (other == localPlayer || other.hasDisconnected() || other.level() != localPlayer.level()) continue;
            RemotePlayer mirror = remotePlayers.get(other.getUUID());
            if (mirror == null || mirror.serverPlayer() != other) {
                mirror = new RemotePlayer(other);
                remotePlayers.put(other.getUUID(), mirror);
            }
            mirror.syncFromServer();
            seen.add(other.getUUID());
            PoseStack pose = new PoseStack();
            pose.translate(mirror.getX() - player.getX(), mirror.getY() - (player.getY() + player.getEyeHeight()), mirror.getZ() - player.getZ());
            playerRenderers.get(mirror.getModelName()).render(mirror, mirror.getYRot(), 0f, pose, buffer, 15728880);
        }
        remotePlayers.keySet().retainAll(seen);
    }

    /** Extra `show` lines for the local player: open screen (the creative tabs' contents too) and one rendered frame; empty for any other player. */
    public static List<String> showLines(ServerPlayer p) {
        Minecraft mc = INSTANCE;
        List<String> out = new ArrayList<>();
        if (p == null || p != mc.localPlayer) return out;
        out.add("client screen: " + (mc.screen == null ? "none" : mc.screen.getClass().getSimpleName() + " \"" + mc.screen.getTitle().getString() + "\""));
        if (mc.screen instanceof CreativeModeInventoryScreen) {
            for (var tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
                StringBuilder items = new StringBuilder();
                for (var stack : tab.getDisplayItems()) items.append(' ').append(BuiltInRegistries.ITEM.getKey(stack.getItem()));
                if (!items.isEmpty()) out.add("client tab " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab) + ":" + items);
            }
        }
        for (String line : mc.renderFrame()) out.add("client draws: " + line);
        return out;
    }
}
