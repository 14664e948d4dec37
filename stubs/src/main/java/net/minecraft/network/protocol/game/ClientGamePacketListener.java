// Stand-in for Minecraft's ClientGamePacketListener: the type parameter of clientbound packets (no client here).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
