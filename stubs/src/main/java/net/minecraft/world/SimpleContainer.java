// Stand-in for Minecraft's SimpleContainer: only what this project calls; a plain list of item slots.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public class SimpleContainer implements Container {
    private final int size;
    protected final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }
    public SimpleContainer(ItemStack... stacks) {
        this(stacks.length);
        for (int i = 0; i < stacks.length; i++) items.set(i, stacks[i]);
    }

    @Override public int getContainerSize() { return size; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < size ? items.get(slot) : ItemStack.EMPTY; }
    @Override public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= size) return ItemStack.EMPTY;
        ItemStack out = items.get(slot).split(amount);
        if (items.get(slot).isEmpty()) items.set(slot, ItemStack.EMPTY);
        if (!out.isEmpty()) setChanged();
        return out;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= size) return ItemStack.EMPTY;
        ItemStack s = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return s;
    }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= size) return;
        // Out-of-range slots are ignored and null becomes EMPTY here, where Minecraft's
        // SimpleContainer throws from its list; Minecraft also trims a stack above
        // getMaxStackSize, which this stub never does.
        items.set(slot, stack == null ? ItemStack.EMPTY : stack);
        setChanged();
    }
    @Override public boolean stillValid(Player player) { return true; }
    @Override public void clearContent() {
        for (int i = 0; i < size; i++) items.set(i, ItemStack.EMPTY);
        setChanged();
    }

    /** Puts the stack into matching stacks first, then into empty slots; returns what did not fit. */
    public ItemStack addItem(ItemStack stack) {
        ItemStack rest = stack.copy();
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameTags(s, rest)) {
                int move = Math.min(rest.getCount(), Math.min(getMaxStackSize(), s.getMaxStackSize()) - s.getCount());
                if (move > 0) { s.grow(move); rest.shrink(move); }
            }
        }
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            if (items.get(i).isEmpty()) { items.set(i, rest.copy()); rest = ItemStack.EMPTY; }
        }
        // Called even when nothing moved; Minecraft's addItem marks the container changed only
        // when some items were placed.
        setChanged();
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }
    public List<ItemStack> removeAllItems() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < size; i++) if (!items.get(i).isEmpty()) out.add(removeItemNoUpdate(i));
        return out;
    }
    public NonNullList<ItemStack> getItems() { return items; }
}
