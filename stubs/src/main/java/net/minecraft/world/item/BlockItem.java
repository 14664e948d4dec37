// Stand-in for Minecraft's BlockItem: only what this project calls; an item that stands for a block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() { return block; }

    /** Places the block against the clicked face when that spot is free; the stack shrinks unless creative. */
    @Override public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // Always the neighbouring block; Minecraft fills the clicked block itself when that block
        // is replaceable.
        BlockPos target = ctx.getClickedPos().relative(ctx.getClickedFace());
        if (!level.getBlockState(target).isAir() || block.defaultBlockState().isAir()) return InteractionResult.FAIL;
        BlockState state = block.defaultBlockState();
        if (state.hasProperty(HorizontalDirectionalBlock.FACING) && ctx.getPlayer() != null) {
            state = state.setValue(HorizontalDirectionalBlock.FACING, ctx.getPlayer().getDirection().getOpposite());
        }
        if (!level.setBlock(target, state, Block.UPDATE_ALL)) return InteractionResult.FAIL;
        if (ctx.getPlayer() == null || !ctx.getPlayer().isCreative()) ctx.getItemInHand().shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
