package de.maxhenkel.gravestone.corelib.death;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
        // A null list is replaced with an empty one, so getItems never returns null.
        this.items = items != null ? items : new ArrayList<>();
    }

    public UUID getId() {
        // This falls back to the player id when id is null, although both constructors always
        // assign a random id.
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

    /**
     * This returns the held list itself, so caller changes alter this death's items.
     */
    public List<ItemStack> getItems() {
        return items;
    }
}
