// Stand-in for Minecraft's Packet: only what this project calls; a message to a client (plain data, never encoded).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
