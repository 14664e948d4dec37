// Stand-in for Bukkit's PlayerInventory: 36 storage slots (0-8 the hotbar, 0 held), then 4 armour slots and the off hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(41, "Inventory");
    }

    /**
     * Always slot 0; Bukkit uses the selected hotbar slot.
     */
    public ItemStack getItemInMainHand() { return getItem(0); }
    public ItemStack getItemInOffHand() { return getItem(40); }

    @Override
    protected int storageSize() {
        return 36;
    }
}
