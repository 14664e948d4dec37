// Stand-in for Bukkit's SkullMeta: a head's meta with the player it shows.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

public class SkullMeta extends ItemMeta {
    private String owner;

    public void setOwningPlayer(Player player) { owner = player == null ? null : player.getName(); }
    public String getOwner() { return owner; }
}
