// Stand-in for Minecraft's Item: only what this project calls; an item kind with stack size and rarity.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import javax.annotation.Nullable;
import java.util.List;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
    }

    @Override public Item asItem() { return this; }

    public int getMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }
    public boolean canBeDepleted() { return maxDamage > 0; }

    /**
     * Minecraft's raises the rarity of an enchanted stack (common or uncommon to rare, rare to
     * epic); this stub returns the set rarity.
     */
    public Rarity getRarity(ItemStack stack) { return rarity; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    /** The display name: without a translation table, the id path in words ("diamond_sword" -> "Diamond Sword"). */
    public Component getDescription() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        if (id == null) return Component.literal("Item");
        StringBuilder sb = new StringBuilder();
        for (String w : id.getPath().split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return Component.literal(sb.toString());
    }
    public Component getName(ItemStack stack) { return getDescription(); }

    /**
     * Minecraft's Item.use starts eating when the item is edible; this stub always passes.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}
    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item" : id.getPath();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage = 0;
        Rarity rarity = Rarity.COMMON;

        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        public Properties durability(int d) { maxDamage = d; maxStackSize = 1; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
        /**
         * Ignored here, while Minecraft's marks the item fire resistant.
         */
        public Properties fireResistant() { return this; }
    }
}
