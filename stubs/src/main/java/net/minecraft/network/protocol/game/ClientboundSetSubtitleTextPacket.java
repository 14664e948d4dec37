// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: only what this project calls; the subtitle text shown to a player, as plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
