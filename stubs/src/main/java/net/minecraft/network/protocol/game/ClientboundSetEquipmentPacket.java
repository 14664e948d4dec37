// Stand-in for Minecraft's ClientboundSetEquipmentPacket: only what this project calls; an entity's visible equipment, as plain data.
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Pair;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public class ClientboundSetEquipmentPacket implements Packet<ClientGamePacketListener> {
    private final int entity;
    private final List<Pair<EquipmentSlot, ItemStack>> slots = new ArrayList<>();

    public ClientboundSetEquipmentPacket(int entity, List<Pair<EquipmentSlot, ItemStack>> slots) {
        this.entity = entity;
        for (Pair<EquipmentSlot, ItemStack> p : slots) this.slots.add(new Pair<>(p.getFirst(), p.getSecond().copy()));
    }

    public int getEntity() { return entity; }
    public List<Pair<EquipmentSlot, ItemStack>> getSlots() { return slots; }
}
