// Stand-in for Minecraft's BuiltInRegistries: only what this project calls. Each registry is filled by the
// class holding its vanilla entries (Items, Blocks, EntityType, SoundEvents), loaded on the first read,
// and by the mod's DeferredRegisters.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<net.minecraft.world.item.Item> ITEM =
            new MappedRegistry<>(Registries.ITEM, new ResourceLocation("minecraft", "air"), load("net.minecraft.world.item.Items"));
    public static final Registry<net.minecraft.world.level.block.Block> BLOCK =
            new MappedRegistry<>(Registries.BLOCK, new ResourceLocation("minecraft", "air"), load("net.minecraft.world.level.block.Blocks"));
    /**
     * This stub passes null as the default entry, while Minecraft's entity type registry defaults
     * to minecraft:pig.
     */
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE =
            new MappedRegistry<>(Registries.ENTITY_TYPE, null, load("net.minecraft.world.entity.EntityType"));
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT =
            new MappedRegistry<>(Registries.SOUND_EVENT, null, load("net.minecraft.sounds.SoundEvents"));
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT =
            new MappedRegistry<>(Registries.MOB_EFFECT, null, load("net.minecraft.world.effect.MobEffects"));
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB =
            new MappedRegistry<>(Registries.CREATIVE_MODE_TAB, null, load("net.minecraft.world.item.CreativeModeTabs"));
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE =
            new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE, null, load("net.minecraft.world.level.block.entity.BlockEntityType"));

    private static Runnable load(String className) {
        return () -> {
            try {
                Class.forName(className, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // the class is not part of this build
            }
        };
    }
}
