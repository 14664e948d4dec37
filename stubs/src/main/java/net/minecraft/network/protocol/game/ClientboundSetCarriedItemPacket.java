// Stand-in for Minecraft's ClientboundSetCarriedItemPacket: only what this project calls; the selected hotbar slot, as plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetCarriedItemPacket implements Packet<ClientGamePacketListener> {
    private final int slot;
    public ClientboundSetCarriedItemPacket(int slot) { this.slot = slot; }
    public int getSlot() { return slot; }
}
