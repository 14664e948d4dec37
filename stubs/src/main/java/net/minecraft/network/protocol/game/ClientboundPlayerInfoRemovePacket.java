// Stand-in for Minecraft's ClientboundPlayerInfoRemovePacket: only what this project calls; the players removed from the tab list, as plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

import java.util.List;
import java.util.UUID;

public class ClientboundPlayerInfoRemovePacket implements Packet<ClientGamePacketListener> {
    private final List<UUID> profileIds;
    public ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) { this.profileIds = List.copyOf(profileIds); }
    public List<UUID> profileIds() { return profileIds; }
}
