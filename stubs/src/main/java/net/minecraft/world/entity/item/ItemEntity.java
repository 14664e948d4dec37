// Stand-in for Minecraft's ItemEntity: only what this project calls; an item stack lying in the level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An item stack lying in the level with a pickup delay; unlike Minecraft's, it has no age, so it
 * never despawns and never merges with nearby stacks.
 */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack == null ? ItemStack.EMPTY : stack; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }

    @Override public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        if (item.isEmpty()) discard();
    }
}
