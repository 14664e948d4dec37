// Stand-in for Minecraft's CreativeModeTab: only what this project calls; a titled list of items built on demand.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    private List<ItemStack> displayItems = new ArrayList<>();

    CreativeModeTab(Component title, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
        this.title = title; this.icon = icon; this.generator = generator;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return title; }
    public ItemStack getIconItem() { return icon == null ? ItemStack.EMPTY : icon.get(); }

    /** Runs the tab's generator, then BuildCreativeModeTabContentsEvent with the tab's key on the mod bus; keeps what both output. */
    public void buildContents(ItemDisplayParameters params) {
        List<ItemStack> out = new ArrayList<>();
        // Duplicate stacks are simply kept here, while Minecraft's tab output throws an
        // IllegalStateException when the same stack is added twice.
        if (generator != null) generator.accept(params, stack -> out.add(stack));
        ResourceLocation id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(this);
        if (id != null) {
            var event = new BuildCreativeModeTabContentsEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id));
            FMLJavaModLoadingContext.get().getModEventBus().post(event);
            out.addAll(event.getEntries());
        }
        displayItems = out;
    }
    public Collection<ItemStack> getDisplayItems() { return displayItems; }

    /**
     * Minecraft's parameters also carry the enabled feature flags and a registry lookup; this stub
     * keeps only the permission flag.
     */
    public record ItemDisplayParameters(boolean hasPermissions) {}

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);
        default void accept(ItemLike item) { accept(new ItemStack(item)); }
        default void acceptAll(Collection<ItemStack> stacks) { stacks.forEach(this::accept); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    public static class Builder {
        private Component title = Component.literal("");
        private Supplier<ItemStack> icon;
        private DisplayItemsGenerator generator;

        public Builder title(Component t) { title = t; return this; }
        public Builder icon(Supplier<ItemStack> i) { icon = i; return this; }
        public Builder displayItems(DisplayItemsGenerator g) { generator = g; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(title, icon, generator); }
    }
}
