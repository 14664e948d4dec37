// Stand-in for Minecraft's LocalPlayer: the client's own player; chat, messages and sounds for it are shown via the server's player output.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ServerPlayer source) { super(source); }

    /** Shown in the local chat (printed as `[Name] text`). */
    @Override public void sendSystemMessage(Component message) { source.sendSystemMessage(message); }

    @Override public void displayClientMessage(Component message, boolean actionBar) { source.displayClientMessage(message, actionBar); }

    /** Played locally (printed as `[Name sound] id`). */
    @Override public void playNotifySound(SoundEvent sound, SoundSource category, float volume, float pitch) {
        source.playNotifySound(sound, category, volume, pitch);
    }
}
