// Stand-in for Bukkit's InventoryView: the menu a player has open, with its title.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Inventory top;
    private final Player player;
    private final String title;

    public InventoryView(Inventory top, Player player, String title) {
        this.top = top;
        this.player = player;
        this.title = title;
    }

    /**
     * No bottom inventory here, unlike Bukkit.
     */
    public Inventory getTopInventory() { return top; }
    public Player getPlayer() { return player; }
    public String getTitle() { return title; }
}
