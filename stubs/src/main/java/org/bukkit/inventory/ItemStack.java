// Stand-in for Bukkit's ItemStack: a type, an amount and an optional meta.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean hasItemMeta() { return meta != null; }

    /** A copy, as in Bukkit: changes show only after setItemMeta. Heads get a SkullMeta. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        if (meta != null) return meta.clone();
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        // This always returns true, while Bukkit returns false for a meta that does not fit the
        // type.
        return true;
    }

    /** Same type and meta; the amount does not count. */
    public boolean isSimilar(ItemStack other) {
        // An empty meta counts as different from none here, while Bukkit treats such stacks as
        // similar.
        return other != null && other.type == type && Objects.equals(meta, other.meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack s = new ItemStack(type, amount);
        s.setItemMeta(meta);
        return s;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && isSimilar(s) && s.amount == amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public String toString() {
        String name = meta != null && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "";
        return amount + " " + type.name() + name;
    }
}
