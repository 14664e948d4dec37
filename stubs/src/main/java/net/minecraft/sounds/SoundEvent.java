// Stand-in for Minecraft's SoundEvent: only what this project calls; a sound id (nothing is ever played).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float range;
    private final boolean fixedRange;

    private SoundEvent(ResourceLocation location, float range, boolean fixedRange) {
        this.location = location; this.range = range; this.fixedRange = fixedRange;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location, 16f, false); }
    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) { return new SoundEvent(location, range, true); }

    public ResourceLocation getLocation() { return location; }
    public float getRange(float volume) { return fixedRange ? range : volume > 1f ? 16f * volume : 16f; }

    @Override public String toString() { return location.toString(); }
}
