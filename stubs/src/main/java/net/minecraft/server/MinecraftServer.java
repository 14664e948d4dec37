// Stand-in for Minecraft's MinecraftServer: only what this project calls, plus what the stand-in host drives.
// A plain single-threaded server: an overworld and a nether, a player list, commands, a tick counter and a
// queue of work (execute/tell) that runs at its tick. Everything players receive is printed to `out`.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

public class MinecraftServer implements Executor {
    private final Path serverDir;
    private final Path worldDir;
    private final PrintStream out;
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();
    private final Scoreboard scoreboard = new Scoreboard();
    private final WorldData worldData = new PrimaryLevelData();
    private final List<TickTask> pendingTasks = new ArrayList<>();
    private int tickCount;
    private boolean running = true;
    private final Thread serverThread = Thread.currentThread();

    public MinecraftServer(Path serverDir, PrintStream out, boolean dedicated) {
        this.serverDir = serverDir.toAbsolutePath().normalize();
        this.worldDir = this.serverDir.resolve("world");
        this.out = out;
        this.dedicated = dedicated;
        worldDir.resolve("playerdata").toFile().mkdirs();
        this.profileCache = new GameProfileCache(this.serverDir.resolve("usercache.json").toFile());
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        // server.properties' level-type: flat (the stand-in's default) or normal, whose ground lies at y 63.
        java.util.Properties properties = new java.util.Properties();
        try (java.io.Reader r = java.nio.file.Files.newBufferedReader(this.serverDir.resolve("server.properties"))) {
            properties.load(r);
        } catch (java.io.IOException ignored) {
        }
        if (properties.getProperty("level-type", "flat").contains("normal")) overworld().groundTop = 63;
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
        this.playerList = new PlayerList(this);
    }

    // ---- what the project calls ----

    public PlayerList getPlayerList() { return playerList; }
    public GameProfileCache getProfileCache() { return profileCache; }
    public Commands getCommands() { return commands; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public WorldData getWorldData() { return worldData; }
    /**
     * The forced flag is ignored; Minecraft's only changes the difficulty when forced or when it
     * is not locked.
     */
    public void setDifficulty(Difficulty difficulty, boolean forced) { worldData.setDifficulty(difficulty); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    public int getTickCount() { return tickCount; }

    /** Queues work for the start of the next tick. */
    @Override public void execute(Runnable r) { tell(new TickTask(tickCount, r)); }

    /** Runs the work at once on the server thread (the one that started the server); from another thread it is queued. */
    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return Thread.currentThread() == serverThread ? CompletableFuture.completedFuture(task.get()) : CompletableFuture.supplyAsync(task, this);
    }

    /** Queues work that runs once the server's tick count has reached the task's tick. */
    public void tell(TickTask task) {
        synchronized (pendingTasks) { pendingTasks.add(task); }
    }

    /** The world folder (<dir>/world) or one of its sub-folders, e.g. playerdata. */
    public Path getWorldPath(LevelResource resource) {
        String id = resource.getId();
        return id.isEmpty() || id.equals(".") ? worldDir : worldDir.resolve(id);
    }

    public File getServerDirectory() { return serverDir.toFile(); }
    public boolean isDedicatedServer() { return dedicated; }
    public boolean isSingleplayer() { return !dedicated; }
    /** The integrated server's owner is the game client's local player. */
    public boolean isSingleplayerOwner(GameProfile profile) {
        ServerPlayer owner = dedicated ? null : net.minecraft.client.Minecraft.getInstance().localServerPlayer();
        return owner != null && owner.getGameProfile().getName().equalsIgnoreCase(profile.getName());
    }
    public boolean isRunning() { return running; }
    public int getPlayerCount() { return playerList.getPlayerCount(); }
    public int getMaxPlayers() { return playerList.getMaxPlayers(); }
    public String getServerVersion() { return "1.20.1"; }

    /** Operators hold level 4 here; everyone else 0. */
    public int getProfilePermissions(GameProfile profile) { return playerList.getOpLevel(profile); }

    /** The server console as a command source: permission level 4, messages printed as `[console] text`. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4, "Server", c -> print("[console] " + oneLine(c.getString())));
    }

    public void sendSystemMessage(Component message) { print("[console] " + oneLine(message.getString())); }

    // ---- the host's side ----

    /** Where everything players receive is printed. */
    public PrintStream getOutput() { return out; }

    public void print(String line) {
        synchronized (out) { out.println(line); out.flush(); }
    }

    /** A message shown on one line: line breaks are printed as \n. */
    public static String oneLine(String s) { return s.replace("\r", "").replace("\n", "\\n"); }

    /**
     * One server tick: queued work that is due, then ServerTickEvent START, each level's tick (its entities),
     * each online player's tick inside PlayerTickEvent START/END followed by sending it the chunks that came into
     * view, then ServerTickEvent END.
     */
    public void tickServer() {
        runDueTasks();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : List.copyOf(levels.values())) level.tick();
        for (ServerPlayer p : playerList.getPlayers()) {
            if (p.hasDisconnected() || p.isRemoved()) continue;
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            if (p.hasDisconnected() || p.isRemoved()) continue;
            p.tick();
            if (p.hasDisconnected() || p.isRemoved()) continue;
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            if (!p.hasDisconnected() && !p.isRemoved()) p.serverLevel().getChunkSource().chunkMap.updatePlayer(p);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Runs queued work whose tick has come, oldest first (work queued while running waits if not due). */
    public void runDueTasks() {
        List<TickTask> due = new ArrayList<>();
        synchronized (pendingTasks) {
            for (Iterator<TickTask> it = pendingTasks.iterator(); it.hasNext(); ) {
                TickTask t = it.next();
                if (t.getTick() <= tickCount) { due.add(t); it.remove(); }
            }
        }
        for (TickTask t : due) {
            try {
                t.run();
            } catch (RuntimeException e) {
                System.err.println("Error executing task: " + e);
                e.printStackTrace();
            }
        }
    }

    public int pendingTaskCount() { synchronized (pendingTasks) { return pendingTasks.size(); } }

    /** ServerStoppingEvent, then saves every online player's data file and stops. */
    public void stopServer() {
        if (!running) return;
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
    }
}
