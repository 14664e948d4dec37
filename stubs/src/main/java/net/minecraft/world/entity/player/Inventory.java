// Stand-in for Minecraft's Inventory: only what this project calls; a player's 36 main slots (0-8 hotbar),
// 4 armor slots (36-39, feet..head) and the offhand (40).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.Nameable;
import net.minecraft.world.item.ItemStack;

import java.util.List;

/**
 * Holds the main, armor and offhand stacks in three lists that slot numbers 0-35, 36-39 and 40
 * walk in order, so getItem, setItem and the removal methods share one mapping.
 */
public class Inventory implements Container, Nameable {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) { this.player = player; }

    public static int getSelectionSize() { return 9; }
    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }
    public ItemStack getArmor(int i) { return armor.get(i); }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    /** Maps a slot index to its compartment and index there, or null. */
    private Object[] locate(int slot) {
        int i = slot;
        for (NonNullList<ItemStack> c : compartments) {
            if (i >= 0 && i < c.size()) return new Object[]{c, i};
            i -= c.size();
        }
        return null;
    }
    @SuppressWarnings("unchecked")
    @Override public ItemStack getItem(int slot) {
        Object[] l = locate(slot);
        return l == null ? ItemStack.EMPTY : ((NonNullList<ItemStack>) l[0]).get((Integer) l[1]);
    }
    @SuppressWarnings("unchecked")
    @Override public void setItem(int slot, ItemStack stack) {
        Object[] l = locate(slot);
        if (l != null) ((NonNullList<ItemStack>) l[0]).set((Integer) l[1], stack == null ? ItemStack.EMPTY : stack);
        // The change counter rises on every setItem here, which vanilla's setItem does not do.
        setChanged();
    }
    @SuppressWarnings("unchecked")
    @Override public ItemStack removeItem(int slot, int amount) {
        Object[] l = locate(slot);
        if (l == null) return ItemStack.EMPTY;
        NonNullList<ItemStack> c = (NonNullList<ItemStack>) l[0];
        int i = (Integer) l[1];
        if (c.get(i).isEmpty()) return ItemStack.EMPTY;
        ItemStack out = c.get(i).split(amount);
        if (c.get(i).isEmpty()) c.set(i, ItemStack.EMPTY);
        setChanged();
        return out;
    }
    @SuppressWarnings("unchecked")
    @Override public ItemStack removeItemNoUpdate(int slot) {
        Object[] l = locate(slot);
        if (l == null) return ItemStack.EMPTY;
        NonNullList<ItemStack> c = (NonNullList<ItemStack>) l[0];
        ItemStack s = c.get((Integer) l[1]);
        c.set((Integer) l[1], ItemStack.EMPTY);
        return s;
    }
    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments)
            for (int i = 0; i < c.size(); i++) if (c.get(i) == stack) { c.set(i, ItemStack.EMPTY); setChanged(); return; }
    }

    /** The first empty main slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelected(), stack)) return selected;
        if (hasRemainingSpaceForItem(offhand.get(0), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }
    private boolean hasRemainingSpaceForItem(ItemStack there, ItemStack stack) {
        return !there.isEmpty() && ItemStack.isSameItemSameTags(there, stack) && there.isStackable()
                && there.getCount() < Math.min(there.getMaxStackSize(), getMaxStackSize());
    }

    /**
     * Adds the stack: first onto matching stacks (selected, offhand, then main), then into empty main slots.
     * The given stack shrinks by what was taken; true only if all of it was taken (a rest that did not fit stays in
     * the stack and gives false, as in the game).
     */
    public boolean add(ItemStack stack) { return add(-1, stack); }
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot >= 0) {
            if (getItem(slot).isEmpty()) { setItem(slot, stack.copy()); stack.setCount(0); return true; }
            return false;
        }
        while (!stack.isEmpty()) {
            int target = getSlotWithRemainingSpace(stack);
            if (target < 0) break;
            ItemStack there = getItem(target);
            int n = Math.min(stack.getCount(), Math.min(there.getMaxStackSize(), getMaxStackSize()) - there.getCount());
            there.grow(n);
            stack.shrink(n);
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) break;
            int n = Math.min(stack.getCount(), stack.getMaxStackSize());
            items.set(free, stack.copyWithCount(n));
            stack.shrink(n);
        }
        setChanged();
        // Vanilla empties the stack and returns true in creative mode when nothing more fits; this
        // stub has no such case and returns false.
        return stack.isEmpty();
    }
    /** Adds what fits and drops the rest at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments)
            for (ItemStack s : c) if (!s.isEmpty() && ItemStack.isSameItemSameTags(s, stack)) return true;
        return false;
    }
    public int countItem(net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) n += getItem(i).getCount();
        return n;
    }

    /** Each stack's Item.inventoryTick, as the player ticks. */
    public void tick() {
        for (NonNullList<ItemStack> c : compartments) {
            for (int i = 0; i < c.size(); i++) {
                ItemStack s = c.get(i);
                // Vanilla passes the selected flag whenever a stack's index in any of the three
                // lists equals the selected slot; this stub flags only the selected main slot.
                if (!s.isEmpty()) s.getItem().inventoryTick(s, player.level(), player, i, c == items && i == selected);
            }
        }
    }

    /** Drops everything (used on death). */
    public void dropAll() {
        for (NonNullList<ItemStack> c : compartments) {
            for (int i = 0; i < c.size(); i++) {
                ItemStack s = c.get(i);
                if (!s.isEmpty()) {
                    player.drop(s, true, false);
                    c.set(i, ItemStack.EMPTY);
                }
            }
        }
        setChanged();
    }

    @Override public boolean isEmpty() {
        for (NonNullList<ItemStack> c : compartments) for (ItemStack s : c) if (!s.isEmpty()) return false;
        return true;
    }
    @Override public void clearContent() {
        for (NonNullList<ItemStack> c : compartments) for (int i = 0; i < c.size(); i++) c.set(i, ItemStack.EMPTY);
        setChanged();
    }
    @Override public void setChanged() { timesChanged++; }
    public int getTimesChanged() { return timesChanged; }
    @Override public boolean stillValid(Player p) { return !player.isRemoved() && p.distanceToSqr(player) <= 64.0; }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    /** Saves in the player-file layout: Slot 0-35 main, 100-103 armor, -106 offhand. */
    public ListTag save(ListTag out) {
        for (int i = 0; i < items.size(); i++) put(out, i, items.get(i));
        for (int i = 0; i < armor.size(); i++) put(out, 100 + i, armor.get(i));
        put(out, -106, offhand.get(0));
        return out;
    }
    private static void put(ListTag out, int slot, ItemStack s) {
        if (s.isEmpty()) return;
        CompoundTag t = new CompoundTag();
        t.putByte("Slot", (byte) slot);
        s.save(t);
        out.add(t);
    }
    public void load(ListTag in) {
        clearContent();
        for (int i = 0; i < in.size(); i++) {
            CompoundTag t = in.getCompound(i);
            int slot = t.getByte("Slot");
            ItemStack s = ItemStack.of(t);
            if (s.isEmpty()) continue;
            if (slot >= 0 && slot < items.size()) items.set(slot, s);
            else if (slot >= 100 && slot < 100 + armor.size()) armor.set(slot - 100, s);
            else if (slot == -106) offhand.set(0, s);
        }
    }

    /**
     * Vanilla gives a translatable name here; this stub returns fixed English text.
     */
    @Override public Component getName() { return Component.literal("Inventory"); }
}
