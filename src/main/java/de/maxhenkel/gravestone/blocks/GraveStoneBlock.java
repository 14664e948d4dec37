package de.maxhenkel.gravestone.blocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * The gravestone GraveManager places: it faces one of four ways and breaks like stone. What a
 * grave holds lives in GraveManager's records, not in the block.
 */
public class GraveStoneBlock extends HorizontalDirectionalBlock {

    public GraveStoneBlock() {
        // Hardness 1.5 and blast resistance 6.0, the same as vanilla stone. noOcclusion keeps
        // neighbouring faces drawn.
        super(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).noOcclusion());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without FACING in the definition, the block state has no such property and setting it
        // throws.
        builder.add(FACING);
    }
}
