// Stand-in for Minecraft's Container: only what this project calls; a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();
    ItemStack getItem(int slot);
    ItemStack removeItem(int slot, int amount);
    ItemStack removeItemNoUpdate(int slot);
    void setItem(int slot, ItemStack stack);
    boolean stillValid(Player player);

    /**
     * Here isEmpty, setChanged and clearContent have default bodies; Minecraft's Container leaves
     * all three abstract.
     */
    default boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }
    default void setChanged() {}
    default void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }
    default int getMaxStackSize() { return 64; }
    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }
    default void startOpen(Player player) {}
    default void stopOpen(Player player) {}
}
