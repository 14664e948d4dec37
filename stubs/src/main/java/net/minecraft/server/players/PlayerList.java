// Stand-in for Minecraft's PlayerList: only what this project calls, plus the host's join/leave. The online
// players (by name and UUID), operators, the ban list, broadcasts, and each player's data file
// (<world>/playerdata/<uuid>.dat) loaded on join and written on leave.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayerList {
    private final MinecraftServer server;
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private final UserBanList bans;
    /**
     * Fixed at 20 here; Minecraft reads the player limit from the server's settings.
     */
    private final int maxPlayers = 20;

    public PlayerList(MinecraftServer server) {
        this.server = server;
        this.bans = new UserBanList(new File(server.getServerDirectory(), "banned-players.json"));
        try {
            bans.load();
        } catch (IOException | RuntimeException e) {
            System.err.println("Failed to load user banlist: " + e);
        }
    }

    public MinecraftServer getServer() { return server; }

    /** A snapshot of the online players, in join order. */
    public List<ServerPlayer> getPlayers() { return new ArrayList<>(players.values()); }

    public ServerPlayer getPlayer(UUID id) { return players.get(id); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players.values()) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public int getPlayerCount() { return players.size(); }
    public int getMaxPlayers() { return maxPlayers; }
    public String[] getPlayerNamesArray() { return players.values().stream().map(p -> p.getGameProfile().getName()).toArray(String[]::new); }

    public UserBanList getBans() { return bans; }

    // operators
    public void op(GameProfile profile) { ops.put(profile.getId(), 4); refreshPermission(profile); }
    public void deop(GameProfile profile) { ops.remove(profile.getId()); refreshPermission(profile); }
    public boolean isOp(GameProfile profile) { return ops.containsKey(profile.getId()); }
    public int getOpLevel(GameProfile profile) { return ops.getOrDefault(profile.getId(), 0); }
    public String[] getOpNames() {
        List<String> names = new ArrayList<>();
        for (UUID id : ops.keySet()) server.getProfileCache().get(id).ifPresent(p -> names.add(p.getName()));
        return names.toArray(String[]::new);
    }
    /**
     * Does nothing here; Minecraft resends the player's permission level and command list.
     */
    private void refreshPermission(GameProfile profile) {}

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.print("[Server] " + MinecraftServer.oneLine(message.getString()));
        for (ServerPlayer p : getPlayers()) p.sendSystemMessage(message, overlay);
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer p : getPlayers()) p.connection.send(packet);
    }

    public void broadcastAll(Packet<?> packet, ResourceKey<Level> dimension) {
        for (ServerPlayer p : getPlayers()) if (p.level().dimension() == dimension) p.connection.send(packet);
    }

    /** Offline-mode id for a name, as a server without Mojang login gives it. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The host's join: creates the player (in the overworld at its spawn, or where its data file says),
     * gives it a connection, adds it and fires PlayerLoggedInEvent. A banned player is refused (null).
     */
    public ServerPlayer placeNewPlayer(String name, boolean op, List<String> mods, List<String> packs) {
        GameProfile profile = new GameProfile(offlineId(name), name);
        UserBanListEntry ban = bans.get(profile);
        if (ban != null) {
            server.print("[" + name + " kicked] " + MinecraftServer.oneLine("You are banned from this server.\nReason: " + ban.getReason()));
            return null;
        }
        // There is no player-limit check here; Minecraft refuses a login once the server is full.
        if (players.containsKey(profile.getId())) throw new IllegalStateException(name + " is already online");
        server.getProfileCache().add(profile);
        if (op) ops.put(profile.getId(), 4);

        CompoundTag data = load(profile.getId());
        ServerLevel level = server.overworld();
        if (data != null && data.contains("Dimension")) {
            for (ServerLevel l : server.getAllLevels())
                if (l.dimension().location().toString().equals(data.getString("Dimension"))) level = l;
        }
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.connection = new ServerGamePacketListenerImpl(server, new Connection(mods, packs), player);
        if (data != null) player.loadPlayerData(data);
        else player.moveTo(level.getSharedSpawnPos().getX() + 0.5, level.getSharedSpawnPos().getY(), level.getSharedSpawnPos().getZ() + 0.5, 0f, 0f);
        players.put(profile.getId(), player);
        level.addNewPlayer(player);
        server.print("[Server] " + name + " joined the game");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** The host's leave: fires PlayerLoggedOutEvent, writes the player's data file, and drops the player. */
    public void remove(ServerPlayer player) {
        if (!players.containsKey(player.getUUID()) || players.get(player.getUUID()) != player) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.containerMenu != player.inventoryMenu) player.doCloseContainer();
        save(player);
        player.serverLevel().removePlayerImmediately(player);
        players.remove(player.getUUID());
        player.markDisconnected();
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        if (!server.isDedicatedServer()) net.minecraft.client.Minecraft.playerLeft(player);
        server.print("[Server] " + player.getGameProfile().getName() + " left the game");
    }

    /**
     * Respawns a dead player as vanilla does: a new ServerPlayer on the same connection at the overworld spawn,
     * with full health; after a death only the ender chest, game mode and the persistent "PlayerPersisted"
     * data carry over (PlayerEvent.Clone lets the mod copy more), then PlayerRespawnEvent. Returns the new player.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        if (players.get(old.getUUID()) != old) return null;
        // Always the overworld spawn here; Minecraft uses the player's own respawn point and
        // dimension when it has a valid one.
        ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.connection = old.connection;
        fresh.connection.player = fresh;
        fresh.connection.connection.setReceiver(fresh::onPacketReceived);
        fresh.setGameMode(old.gameMode.getGameModeForPlayer());
        for (int i = 0; i < old.getEnderChestInventory().getContainerSize(); i++)
            fresh.getEnderChestInventory().setItem(i, old.getEnderChestInventory().getItem(i).copy());
        if (keepEverything) {
            for (int i = 0; i < old.getInventory().getContainerSize(); i++)
                fresh.getInventory().setItem(i, old.getInventory().getItem(i).copy());
            fresh.getPersistentData().merge(old.getPersistentData());
        } else if (old.getPersistentData().contains("PlayerPersisted", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            fresh.getPersistentData().put("PlayerPersisted", old.getPersistentData().getCompound("PlayerPersisted").copy());
        }
        old.serverLevel().removePlayerImmediately(old);
        old.remove(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        BlockPos spawn = level.getSharedSpawnPos();
        fresh.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
        players.put(fresh.getUUID(), fresh);
        level.addNewPlayer(fresh);
        if (!server.isDedicatedServer() && net.minecraft.client.Minecraft.getInstance().localServerPlayer() == old) {
            // the in-process client now plays the respawned player
            net.minecraft.client.Minecraft.playerRespawned(old, fresh);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        return fresh;
    }

    /** Respawns the player if it is still online and dead; returns the player now online under that UUID. */
    public ServerPlayer respawnIfDead(ServerPlayer p) {
        if (players.get(p.getUUID()) == p && p.isDeadOrDying()) return respawn(p, false);
        return players.get(p.getUUID());
    }

    public void removeAll() {
        for (ServerPlayer p : getPlayers()) p.connection.disconnect(Component.literal("Server closed"));
    }

    public void saveAll() { for (ServerPlayer p : getPlayers()) save(p); }

    private File dataFile(UUID id) { return server.getWorldPath(net.minecraft.world.level.storage.LevelResource.PLAYER_DATA_DIR).resolve(id + ".dat").toFile(); }

    /** Writes the player's data file; keys the project reads or other code put there are kept. */
    public void save(ServerPlayer player) {
        File f = dataFile(player.getUUID());
        try {
            // The old file is overwritten in place, keeping its keys; Minecraft writes a fresh tag
            // to a temp file and swaps it in.
            CompoundTag root = f.exists() ? NbtIo.readCompressed(f) : new CompoundTag();
            player.savePlayerData(root);
            NbtIo.writeCompressed(root, f);
        } catch (IOException e) {
            System.err.println("Failed to save player data for " + player.getGameProfile().getName() + ": " + e);
        }
    }

    private CompoundTag load(UUID id) {
        File f = dataFile(id);
        if (!f.exists()) return null;
        try {
            return NbtIo.readCompressed(f);
        } catch (IOException e) {
            System.err.println("Failed to load player data " + f + ": " + e);
            return null;
        }
    }
}
