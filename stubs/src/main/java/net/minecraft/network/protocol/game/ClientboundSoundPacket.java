// Stand-in for Minecraft's ClientboundSoundPacket: only what this project calls; a sound played to a player, as plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public record ClientboundSoundPacket(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch)
        implements Packet<ClientGamePacketListener> {
}
