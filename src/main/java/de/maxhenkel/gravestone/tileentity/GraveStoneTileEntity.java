package de.maxhenkel.gravestone.tileentity;

import de.maxhenkel.gravestone.corelib.death.Death;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Nameable;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class GraveStoneTileEntity extends BlockEntity implements Nameable {

    /**
     * This stays null until setDeath is called, so getDeath callers must handle null.
     */
    protected Death death;
    protected Component customName;

    public GraveStoneTileEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
    }

    public Death getDeath() {
        return death;
    }

    public void setDeath(Death death) {
        this.death = death;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    @Override
    public Component getName() {
        // Without a custom name, this falls back to the fixed literal "Grave".
        return customName != null ? customName : Component.literal("Grave");
    }

    @Override
    public Component getDisplayName() {
        return getName();
    }
}
