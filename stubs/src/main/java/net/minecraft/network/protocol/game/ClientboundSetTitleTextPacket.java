// Stand-in for Minecraft's ClientboundSetTitleTextPacket: only what this project calls; the title text shown to a player, as plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
