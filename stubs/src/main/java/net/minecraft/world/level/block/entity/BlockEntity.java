// Stand-in for Minecraft's BlockEntity: only what this project calls; extra data kept at a block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import javax.annotation.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    @Nullable protected Level level;
    protected boolean remove;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { blockState = state; }
    @Nullable public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean hasLevel() { return level != null; }
    /**
     * Does nothing here; Minecraft marks the chunk as needing a save.
     */
    public void setChanged() {}
    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void clearRemoved() { remove = false; }

    public void load(CompoundTag tag) {}
    protected void saveAdditional(CompoundTag tag) {}
    public CompoundTag saveWithoutMetadata() {
        CompoundTag t = new CompoundTag();
        saveAdditional(t);
        return t;
    }
    /** The data with the type's registry id under "id", as a chunk saves its block entities. */
    public CompoundTag saveWithId() {
        ResourceLocation id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
        if (id == null) throw new IllegalStateException(getClass() + " has an unregistered block entity type");
        CompoundTag t = saveWithoutMetadata();
        t.putString("id", id.toString());
        return t;
    }
    /** As a chunk loads one: a new block entity of the type named by "id", loaded from the data; null if no such type. */
    @Nullable public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        BlockEntityType<?> type = id == null ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.getOptional(id).orElse(null);
        BlockEntity be = type == null ? null : type.create(pos, state);
        if (be != null) be.load(tag);
        return be;
    }
    /**
     * Never saved or loaded here, unlike Forge's, which is kept with the entity's data.
     */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
}
