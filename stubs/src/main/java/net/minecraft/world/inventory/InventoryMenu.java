// Stand-in for Minecraft's InventoryMenu: only what this project needs; the player's own inventory window.
// Slot layout: 0-4 crafting (inert), 5-8 armor (head..feet), 9-35 main, 36-44 hotbar, 45 offhand.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Builds the player's own window; shift-click moves main slots 9-35 to the hotbar and others to
 * main, never into armor or offhand as vanilla can.
 */
public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;

    public InventoryMenu(Inventory inv, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        SimpleContainer craft = new SimpleContainer(5);
        for (int i = 0; i < 5; i++) addSlot(new Slot(craft, i, 0, 0));
        for (int i = 0; i < 4; i++) addSlot(new Slot(inv, 39 - i, 8, 8 + i * 18));
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c + (r + 1) * 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 8 + c * 18, 142));
        addSlot(new Slot(inv, Inventory.SLOT_OFFHAND, 77, 62));
    }

    @Override public boolean stillValid(Player player) { return true; }

    @Override public ItemStack quickMoveStack(Player player, int index) {
        if (index < 5 || index >= getItems().size()) return ItemStack.EMPTY;
        Slot slot = getSlot(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index >= 9 && index < 36 ? moveItemStackTo(stack, 36, 45, false) : moveItemStackTo(stack, 9, 36, false);
        if (!moved) return ItemStack.EMPTY;
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return before;
    }
}
