// Stand-in for Minecraft's PlayerEnderChestContainer: only what this project calls; a player's 27-slot ender chest.
package net.minecraft.world.inventory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() { super(27); }

    /** The "EnderItems" list: one tag per filled slot with a Slot byte. */
    public ListTag createTag() {
        ListTag out = new ListTag();
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.isEmpty()) continue;
            CompoundTag t = new CompoundTag();
            t.putByte("Slot", (byte) i);
            s.save(t);
            out.add(t);
        }
        return out;
    }
    public void fromTag(ListTag in) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
        for (int i = 0; i < in.size(); i++) {
            CompoundTag t = in.getCompound(i);
            int slot = t.getByte("Slot") & 255;
            if (slot < getContainerSize()) setItem(slot, ItemStack.of(t));
        }
    }
}
