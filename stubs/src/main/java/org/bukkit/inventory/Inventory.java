// Stand-in for Bukkit's Inventory: a fixed number of slots with a title.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return slots.length; }
    public String getTitle() { return title; }

    public ItemStack getItem(int slot) { return slots[slot]; }

    public void setItem(int slot, ItemStack item) {
        // The caller's own stack is kept, so later changes to it change the slot, while Bukkit's
        // setItem stores a copy.
        slots[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public ItemStack[] getContents() { return slots.clone(); }

    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    /** Fills similar stacks first, then empty slots; what does not fit comes back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i].clone();
            int left = item.getAmount();
            for (int s = 0; s < storageSize() && left > 0; s++) {
                if (slots[s] != null && slots[s].isSimilar(item)) {
                    int move = Math.min(left, item.getMaxStackSize() - slots[s].getAmount());
                    if (move > 0) {
                        slots[s].setAmount(slots[s].getAmount() + move);
                        left -= move;
                    }
                }
            }
            for (int s = 0; s < storageSize() && left > 0; s++) {
                if (slots[s] == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(left, item.getMaxStackSize()));
                    slots[s] = put;
                    left -= put.getAmount();
                }
            }
            if (left > 0) {
                item.setAmount(left);
                leftover.put(i, item);
            }
        }
        return leftover;
    }

    /** The slots addItem may fill. */
    protected int storageSize() {
        return slots.length;
    }
}
