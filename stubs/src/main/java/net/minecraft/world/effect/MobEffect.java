// Stand-in for Minecraft's MobEffect: only what this project calls; a named status effect kind.
package net.minecraft.world.effect;

public class MobEffect {
    private final String id;
    private final MobEffectCategory category;
    private final int color;

    public MobEffect(String id, MobEffectCategory category, int color) {
        this.id = id; this.category = category; this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
    public boolean isBeneficial() { return category == MobEffectCategory.BENEFICIAL; }
    public String getDescriptionId() { return "effect.minecraft." + id; }
    /** The registry path, e.g. "speed". */
    public String getId() { return id; }
    @Override public String toString() { return "minecraft:" + id; }
}
