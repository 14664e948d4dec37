// Stand-in for Minecraft's ItemLike: only what this project calls; anything that names an item.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
