/*
 * Records one player's death: a random id, the player's id and name, a block position and the item
 * stacks, and converts all of it to and from an NBT compound. toNBT writes each optional field
 * only when it is set, and fromNBT reads each one only when its key is present, so absent keys
 * leave fields null. "Items" is always written, even when the list is empty.
 */
package de.maxhenkel.gravestone.corelib.death;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class Death {

    private UUID id;
    private UUID playerId;
    private String playerName;
    private BlockPos blockPos;
    private List<ItemStack> items;

    public Death() {
        this.id = UUID.randomUUID();
        items = new ArrayList<>();
    }

    public Death(UUID playerId, String playerName, BlockPos pos, List<ItemStack> items) {
        this.id = UUID.randomUUID();
        this.playerId = playerId;
        this.playerName = playerName;
        this.blockPos = pos;
        // A null list becomes an empty one, so toNBT can loop over items without a null check.
        this.items = items != null ? items : new ArrayList<>();
    }

    public UUID getId() {
        return id != null ? id : playerId;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    /** Everything this death holds, as a grave block entity saves it; fromNBT reads it back. */
    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", getId());
        if (playerId != null) tag.putUUID("PlayerId", playerId);
        if (playerName != null) tag.putString("PlayerName", playerName);
        // The position is packed into one long by BlockPos.asLong, and fromNBT unpacks it with
        // BlockPos.of.
        if (blockPos != null) tag.putLong("Pos", blockPos.asLong());
        ListTag list = new ListTag();
        for (ItemStack stack : items) list.add(stack.save(new CompoundTag()));
        tag.put("Items", list);
        return tag;
    }

    public static Death fromNBT(CompoundTag tag) {
        // Starting from the no-argument constructor means a tag without "Id" keeps a fresh random
        // id, and items starts as an empty list ready to fill.
        Death death = new Death();
        if (tag.hasUUID("Id")) death.id = tag.getUUID("Id");
        if (tag.hasUUID("PlayerId")) death.playerId = tag.getUUID("PlayerId");
        if (tag.contains("PlayerName")) death.playerName = tag.getString("PlayerName");
        if (tag.contains("Pos")) death.blockPos = BlockPos.of(tag.getLong("Pos"));
        // With TAG_COMPOUND, getList yields an empty list when "Items" is absent or holds another
        // element type, so the loop then adds nothing.
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) death.items.add(ItemStack.of(list.getCompound(i)));
        return death;
    }
}
