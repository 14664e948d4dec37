// Stand-in for Minecraft's SimpleSoundInstance: a plain sound with volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A user-interface sound (not placed in the world). */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        // Keeps volume and pitch only; Minecraft's forUI also sets the MASTER source, no
        // attenuation and a relative position.
        return new SimpleSoundInstance(sound, volume, pitch);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return forUI(sound, pitch, 0.25F);
    }

    @Override public SoundEvent getSoundEvent() { return sound; }
    @Override public ResourceLocation getLocation() { return sound.getLocation(); }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
}
