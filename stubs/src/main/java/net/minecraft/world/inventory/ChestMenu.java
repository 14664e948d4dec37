// Stand-in for Minecraft's ChestMenu: only what this project calls; rows of 9 container slots, then the
// player's 27 inventory slots and 9 hotbar slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Lays out the chest rows first and the player's slots after them, so quickMoveStack splits
 * indexes at rows times 9.
 */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.containerRows = rows;
        // Vanilla first checks that the container holds at least rows times 9 slots and throws
        // otherwise; this stub skips that.
        container.startOpen(playerInventory.player);
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(playerInventory, c + r * 9 + 9, 8 + c * 18, 103 + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(playerInventory, c, 8 + c * 18, 161));
    }

    public static ChestMenu oneRow(int id, Inventory inv) { return new ChestMenu(MenuType.GENERIC_9x1, id, inv, new SimpleContainer(9), 1); }
    public static ChestMenu threeRows(int id, Inventory inv) { return threeRows(id, inv, new SimpleContainer(27)); }
    public static ChestMenu threeRows(int id, Inventory inv, Container c) { return new ChestMenu(MenuType.GENERIC_9x3, id, inv, c, 3); }
    public static ChestMenu sixRows(int id, Inventory inv) { return sixRows(id, inv, new SimpleContainer(54)); }
    public static ChestMenu sixRows(int id, Inventory inv, Container c) { return new ChestMenu(MenuType.GENERIC_9x6, id, inv, c, 6); }

    public Container getContainer() { return container; }
    public int getRowCount() { return containerRows; }

    @Override public boolean stillValid(Player player) { return container.stillValid(player); }

    /** Shift-click: chest slots go to the player's inventory, player slots go into the chest. */
    @Override public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= getItems().size()) return ItemStack.EMPTY;
        Slot slot = getSlot(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        int chestEnd = containerRows * 9;
        boolean moved = index < chestEnd ? moveItemStackTo(stack, chestEnd, getItems().size(), true)
                                         : moveItemStackTo(stack, 0, chestEnd, false);
        if (!moved) return ItemStack.EMPTY;
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return before;
    }

    @Override public void removed(Player player) {
        super.removed(player);
        container.stopOpen(player);
    }
}
