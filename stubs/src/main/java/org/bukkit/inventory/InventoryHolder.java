// Stand-in for Bukkit's InventoryHolder: the owner of an inventory (this project passes none).
package org.bukkit.inventory;

/**
 * No getInventory here, unlike Bukkit.
 */
public interface InventoryHolder {
}
