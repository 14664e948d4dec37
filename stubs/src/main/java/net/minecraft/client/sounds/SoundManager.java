// Stand-in for Minecraft's SoundManager: no sound engine; a played sound is printed on the local player's line.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        ServerPlayer local = Minecraft.getInstance().localServerPlayer();
        // the local player hears it: the host prints it as `[Name sound] <id>`
        if (local != null) local.playNotifySound(sound.getSoundEvent(), SoundSource.MASTER, sound.getVolume(), sound.getPitch());
    }

    public List<SoundInstance> getPlayed() { return played; }

    /**
     * Empty here; Minecraft stops every playing sound.
     */
    public void stop() {}
}
