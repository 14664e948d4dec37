// Stand-in for Forge's ForgeRegistries: the Forge views of the vanilla registries this project uses.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(BuiltInRegistries.BLOCK);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(BuiltInRegistries.ITEM);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>(BuiltInRegistries.SOUND_EVENT);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(BuiltInRegistries.ENTITY_TYPE);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new ForgeRegistry<>(BuiltInRegistries.BLOCK_ENTITY_TYPE);

    /** The vanilla registries a DeferredRegister may name by key; in the order they are filled (blocks before items). */
    static final List<Registry<?>> ORDER = List.of(
            BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.SOUND_EVENT,
            BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.CREATIVE_MODE_TAB, BuiltInRegistries.BLOCK_ENTITY_TYPE);

    @SuppressWarnings("unchecked")
    static <T> IForgeRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        // Only the six registries in ORDER are found, and any other key throws. Forge's create by
        // key accepts any registry.
        for (Registry<?> r : ORDER) {
            if (r.key().location().equals(key.location())) return new ForgeRegistry<>((Registry<T>) r);
        }
        throw new IllegalArgumentException("No registry " + key.location() + " in this stand-in");
    }

    static int order(IForgeRegistry<?> registry) {
        for (int i = 0; i < ORDER.size(); i++) {
            if (ORDER.get(i).key().location().equals(registry.getRegistryName())) return i;
        }
        return ORDER.size();
    }
}
