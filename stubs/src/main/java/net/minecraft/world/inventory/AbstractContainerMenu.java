// Stand-in for Minecraft's AbstractContainerMenu: only what this project calls; slots over containers, a cursor
// stack ("carried"), and plain click handling that moves items between slots and the cursor.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps slots in addSlot order plus a cursor stack, and clicked turns click types into moves
 * between slots, cursor and inventory; subclasses supply quickMoveStack and stillValid.
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    // Private on purpose: project code declares its own locals named "slots" inside anonymous menu subclasses,
    // which an inherited field of that name would shadow. Read slots through getSlot(i) / getItems().
    private final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }
    public Slot getSlot(int i) { return slots.get(i); }
    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> out = NonNullList.create();
        for (Slot s : slots) out.add(s.getItem());
        return out;
    }

    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack == null ? ItemStack.EMPTY : stack; }

    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);

    /** Sends the menu contents to the viewer again; nothing to send in the stand-in. */
    public void broadcastChanges() {}
    public void sendAllDataToRemote() {}

    /** Called when the menu is closed: the cursor stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /** A click: button is 0 (left) / 1 (right), or the hotbar key for SWAP. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        Inventory inv = player.getInventory();
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            // Vanilla drops the cursor stack on an outside PICKUP click but not on an outside
            // THROW.
            if ((clickType == ClickType.PICKUP || clickType == ClickType.THROW) && !carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0 || carried.isEmpty()) carried = ItemStack.EMPTY;
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        switch (clickType) {
            case PICKUP -> {
                if (carried.isEmpty()) {
                    if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                        int n = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                        carried = slot.remove(n);
                        slot.onTake(player, carried);
                    }
                } else if (inSlot.isEmpty()) {
                    if (slot.mayPlace(carried)) {
                        int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                        slot.set(carried.split(n));
                        if (carried.isEmpty()) carried = ItemStack.EMPTY;
                    }
                } else if (ItemStack.isSameItemSameTags(inSlot, carried)) {
                    if (slot.mayPlace(carried)) {
                        int room = slot.getMaxStackSize(inSlot) - inSlot.getCount();
                        int n = Math.min(room, button == 0 ? carried.getCount() : 1);
                        if (n > 0) {
                            inSlot.grow(n);
                            carried.shrink(n);
                            if (carried.isEmpty()) carried = ItemStack.EMPTY;
                            slot.set(inSlot);
                        }
                    }
                } else if (slot.mayPlace(carried) && slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = slot.remove(inSlot.getCount());
                    slot.set(carried);
                    carried = old;
                }
            }
            case QUICK_MOVE -> {
                // Vanilla repeats quickMoveStack while it keeps returning the item still in the
                // slot; this stub calls it once.
                if (slot.mayPickup(player)) quickMoveStack(player, slotId);
            }
            case SWAP -> {
                int invSlot = button == 40 ? Inventory.SLOT_OFFHAND : button;
                if (invSlot < 0 || invSlot >= inv.getContainerSize()) return;
                ItemStack fromInv = inv.getItem(invSlot);
                if (!fromInv.isEmpty() && !slot.mayPlace(fromInv)) return;
                if (!inSlot.isEmpty() && !slot.mayPickup(player)) return;
                ItemStack taken = inSlot.isEmpty() ? ItemStack.EMPTY : slot.remove(inSlot.getCount());
                slot.set(fromInv);
                inv.setItem(invSlot, taken);
            }
            case CLONE -> {
                if (player.isCreative() && carried.isEmpty() && !inSlot.isEmpty()) {
                    carried = inSlot.copyWithCount(inSlot.getMaxStackSize());
                }
            }
            case THROW -> {
                if (carried.isEmpty() && !inSlot.isEmpty() && slot.mayPickup(player)) {
                    ItemStack thrown = slot.remove(button == 0 ? 1 : inSlot.getCount());
                    player.drop(thrown, true);
                }
            }
            case PICKUP_ALL -> {
                if (carried.isEmpty()) return;
                // Vanilla gathers in two passes, taking partial stacks before full ones, and lets
                // the menu veto slots; this stub makes one pass in slot order.
                for (Slot s : slots) {
                    if (carried.getCount() >= carried.getMaxStackSize()) break;
                    if (s == slot || !s.hasItem() || !ItemStack.isSameItemSameTags(s.getItem(), carried) || !s.mayPickup(player)) continue;
                    int n = Math.min(carried.getMaxStackSize() - carried.getCount(), s.getItem().getCount());
                    carried.grow(s.remove(n).getCount());
                }
            }
            case QUICK_CRAFT -> { /* dragging is not modelled: nothing moves */ }
        }
    }

    /** Moves the stack into the slots [start, end) (matching stacks first, then empty ones); true if anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot s = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack there = s.getItem();
                if (pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameTags(there, stack)) {
                    int n = Math.min(stack.getCount(), s.getMaxStackSize(there) - there.getCount());
                    if (n > 0) { there.grow(n); stack.shrink(n); s.set(there); moved = true; }
                } else if (pass == 1 && there.isEmpty() && s.mayPlace(stack)) {
                    int n = Math.min(stack.getCount(), s.getMaxStackSize(stack));
                    s.set(stack.split(n));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
