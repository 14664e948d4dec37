// Stand-in for Minecraft's MobEffectInstance: only what this project calls; an effect with duration and amplifier.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;

    public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.visible = visible;
    }
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible);
    }

    public MobEffect getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    /**
     * Integer.MAX_VALUE also counts as infinite here; Minecraft treats only -1 as infinite.
     */
    public boolean isInfiniteDuration() { return duration == -1 || duration == Integer.MAX_VALUE; }
    public boolean endsWithin(int ticks) { return !isInfiniteDuration() && duration <= ticks; }

    /** One tick passes; false once the effect has run out. */
    public boolean tick() {
        // Minecraft's tick takes the entity and applies the effect to it; this stub only counts
        // the duration down.
        if (!isInfiniteDuration() && duration > 0) duration--;
        return isInfiniteDuration() || duration > 0;
    }

    @Override public String toString() {
        return effect + " x " + (amplifier + 1) + ", Duration: " + (isInfiniteDuration() ? "infinite" : String.valueOf(duration));
    }
}
