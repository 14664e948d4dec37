// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: only what this project calls; the ids of entities the client drops, as plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

import java.util.ArrayList;
import java.util.List;

public class ClientboundRemoveEntitiesPacket implements Packet<ClientGamePacketListener> {
    private final List<Integer> entityIds = new ArrayList<>();
    public ClientboundRemoveEntitiesPacket(int... ids) { for (int i : ids) entityIds.add(i); }
    public List<Integer> getEntityIds() { return entityIds; }
}
