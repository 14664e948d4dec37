// Stand-in for Bukkit's Player: a connected player with no client; what it receives is printed by the server.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class Player extends HumanEntity implements CommandSender {
    private final CraftServer server;
    private final String name;
    private final boolean op;
    private boolean online = true;
    private String listName;
    private int exp;
    private Player killer;
    private InventoryView openView;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<UUID> hidden = new HashSet<>();
    private final Spigot spigot = new Spigot();

    public Player(CraftServer server, String name, boolean op, Location location) {
        // Offline-mode id: the same name always gets the same UUID, across restarts too.
        super(EntityType.PLAYER, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
        this.server = server;
        this.name = name;
        this.op = op;
    }

    /** The chat side of Spigot's API: components shown as chat or in the action bar. */
    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = TextComponent.toLegacyText(components);
            if (type == ChatMessageType.ACTION_BAR) receive("actionbar", text);
            else Player.this.sendMessage(text);
        }
    }

    /** Prints what this player receives, while online: "[Name] text" or "[Name kind] text". */
    public void receive(String kind, String text) {
        if (online) server.print("[" + name + (kind == null ? "" : " " + kind) + "] " + text.replace("\n", "\\n"));
    }

    @Override
    public String getName() { return name; }
    @Override
    public boolean isOp() { return op; }
    @Override
    public boolean hasPermission(String permission) { return server.hasPermission(permission, op); }
    @Override
    public void sendMessage(String message) { receive(null, message); }

    public Spigot spigot() { return spigot; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public PlayerInventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return openView; }
    public String getPlayerListName() { return listName != null ? listName : name; }
    public void setPlayerListName(String name) { listName = name; }
    public int getTotalExperience() { return exp; }
    public void setTotalExperience(int exp) { this.exp = exp; }
    public void giveExp(int amount) { exp += amount; }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public void setHealthValue(double health) { this.health = health; }
    public boolean canSee(Player other) { return !hidden.contains(other.getUniqueId()); }
    public void hidePlayer(Plugin plugin, Player other) { hidden.add(other.getUniqueId()); }
    public void showPlayer(Plugin plugin, Player other) { hidden.remove(other.getUniqueId()); }

    /** Health 0 or less kills the player at once (no damage event), as in Bukkit. */
    public void setHealth(double health) {
        // Any value is accepted here; Bukkit throws IllegalArgumentException for health below 0 or
        // above the maximum.
        this.health = health;
        if (health <= 0 && online) server.killPlayer(this, null);
    }

    public void kickPlayer(String reason) {
        if (!online) return;
        receive("kicked", reason);
        // No PlayerKickEvent is fired before the player leaves, unlike Bukkit.
        server.removePlayer(this);
    }

    /** Fires the move event; a cancelled one keeps the player where it was. */
    @Override
    public boolean teleport(Location to) {
        // This fires PlayerMoveEvent, where Bukkit fires PlayerTeleportEvent.
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        location = to.clone();
        return true;
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        receive("sound", sound.name());
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title", title + " | " + subtitle);
    }

    public void sendPluginMessage(Plugin plugin, String channel, byte[] message) {
        StringBuilder bytes = new StringBuilder();
        for (byte b : message) bytes.append(bytes.length() == 0 ? "" : " ").append(b & 0xff);
        receive("packet", channel + " " + bytes);
    }

    /** Opens the menu and prints its title, then one line per filled slot. */
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired here, and an open menu is replaced without
        // InventoryCloseEvent, unlike Bukkit.
        openView = new InventoryView(inventory, this, inventory.getTitle());
        receive("menu", inventory.getTitle());
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null) receive("menu", i + ": " + item);
        }
        return openView;
    }

    public void closeInventory() {
        // No InventoryCloseEvent is fired here, unlike Bukkit.
        openView = null;
    }
}
