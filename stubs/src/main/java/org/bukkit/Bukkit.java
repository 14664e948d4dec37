// Stand-in for Bukkit's static entry point: hands every call to the one running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    private static CraftServer server;

    private Bukkit() {
    }

    /**
     * This replaces any earlier server, where Bukkit throws once a server is set.
     */
    public static void setServer(CraftServer s) { server = s; }
    public static CraftServer getServer() { return server; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static Messenger getMessenger() { return server.getMessenger(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }
    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static List<World> getWorlds() { return server.getWorlds(); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped, unlike Bukkit, where the inventory's getHolder returns it.
        return new Inventory(size, title);
    }
}
