// Stand-in for Minecraft's MobEffects: the vanilla effects this project names (plus a few common ones), registered by id.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    private MobEffects() {}

    /**
     * Each effect is a bare MobEffect that changes nothing; in Minecraft speed, slowness and
     * strength carry attribute modifiers, and regeneration and poison heal or harm every few
     * ticks.
     */
    public static final MobEffect MOVEMENT_SPEED = register("speed", MobEffectCategory.BENEFICIAL, 0x33EBFF);
    public static final MobEffect MOVEMENT_SLOWDOWN = register("slowness", MobEffectCategory.HARMFUL, 0x8BAFE0);
    public static final MobEffect DAMAGE_BOOST = register("strength", MobEffectCategory.BENEFICIAL, 0xFFC700);
    public static final MobEffect REGENERATION = register("regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final MobEffect DAMAGE_RESISTANCE = register("resistance", MobEffectCategory.BENEFICIAL, 0x9146F0);
    public static final MobEffect FIRE_RESISTANCE = register("fire_resistance", MobEffectCategory.BENEFICIAL, 0xFF9900);
    public static final MobEffect INVISIBILITY = register("invisibility", MobEffectCategory.BENEFICIAL, 0xF6F6F6);
    public static final MobEffect GLOWING = register("glowing", MobEffectCategory.NEUTRAL, 0x94A061);
    public static final MobEffect SLOW_FALLING = register("slow_falling", MobEffectCategory.BENEFICIAL, 0xF3CFB9);
    public static final MobEffect LEVITATION = register("levitation", MobEffectCategory.HARMFUL, 0xCEFFFF);
    public static final MobEffect POISON = register("poison", MobEffectCategory.HARMFUL, 0x87A363);
    public static final MobEffect BLINDNESS = register("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);

    private static MobEffect register(String name, MobEffectCategory category, int color) {
        return Registry.register(BuiltInRegistries.MOB_EFFECT, new ResourceLocation("minecraft", name), new MobEffect(name, category, color));
    }
}
