// Stand-in for Bukkit's InventoryClickEvent: a click on a raw slot of the open view (top slots first).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends CancellableEvent {
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public InventoryView getView() { return view; }
    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }

    public ItemStack getCurrentItem() {
        int size = view.getTopInventory().getSize();
        if (rawSlot < 0) return null;
        if (rawSlot < size) return view.getTopInventory().getItem(rawSlot);
        // Lower raw slots map straight to player slots 0-35 with the hotbar first, while Bukkit
        // puts storage slots 9-35 first and the hotbar last.
        int own = rawSlot - size;
        return own < 36 ? view.getPlayer().getInventory().getItem(own) : null;
    }
}
