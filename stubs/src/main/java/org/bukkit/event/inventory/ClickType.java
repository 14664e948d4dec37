// Stand-in for Bukkit's ClickType.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT;

    public boolean isLeftClick() { return this == LEFT || this == SHIFT_LEFT; }
    public boolean isRightClick() { return this == RIGHT; }
    public boolean isShiftClick() { return this == SHIFT_LEFT; }
}
