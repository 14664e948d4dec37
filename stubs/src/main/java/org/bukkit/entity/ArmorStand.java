// Stand-in for Bukkit's ArmorStand: an entity with visibility, gravity and a helmet slot.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ArmorStand extends Entity {
    private boolean visible = true, gravity = true;
    private ItemStack helmet;

    public ArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, location);
    }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean hasGravity() { return gravity; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public ItemStack getHelmet() { return helmet; }
    public void setHelmet(ItemStack helmet) { this.helmet = helmet; }
}
