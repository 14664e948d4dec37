// Stand-in for Minecraft's Enchantments: only the constants this project uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    private Enchantments() {}

    public static final Enchantment SHARPNESS = new Enchantment(new ResourceLocation("minecraft", "sharpness"), 5);
}
