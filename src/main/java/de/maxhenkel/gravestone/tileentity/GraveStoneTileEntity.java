/*
 * Grave block entity holding an optional Death and an optional custom name, persisted in its NBT
 * under "Death" and "CustomName". The setters call setChanged so the change is saved with the
 * level. load replaces both fields and clears whichever key is missing. getName falls back to the
 * literal "Grave".
 */
package de.maxhenkel.gravestone.tileentity;

import ac.grimforge.anticheat.grave.GraveManager;

import de.maxhenkel.gravestone.corelib.death.Death;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Nameable;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GraveStoneTileEntity extends BlockEntity implements Nameable {

    protected Death death;
    protected Component customName;

    public GraveStoneTileEntity(BlockPos pos, BlockState state) {
        super(GraveManager.GRAVESTONE_BLOCK_ENTITY.get(), pos, state);
    }

    public Death getDeath() {
        return death;
    }

    public void setDeath(Death death) {
        this.death = death;
        setChanged();
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        if (death != null) tag.put("Death", death.toNBT());
        // The name is stored as a JSON string through Component.Serializer, and load parses it
        // back the same way.
        if (customName != null) tag.putString("CustomName", Component.Serializer.toJson(customName));
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        // A missing key sets death to null instead of keeping the earlier value, so after loading
        // the fields match the saved tag.
        death = tag.contains("Death") ? Death.fromNBT(tag.getCompound("Death")) : null;
        customName = tag.contains("CustomName") ? Component.Serializer.fromJson(tag.getString("CustomName")) : null;
    }

    @Override
    public Component getName() {
        return customName != null ? customName : Component.literal("Grave");
    }

    @Override
    public Component getDisplayName() {
        return getName();
    }
}
