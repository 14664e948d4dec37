// Stand-in for Minecraft's SoundInstance: a sound to be played on the client.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    SoundEvent getSoundEvent();
    ResourceLocation getLocation();
    float getVolume();
    float getPitch();
}
