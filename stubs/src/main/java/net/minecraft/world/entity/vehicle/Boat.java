// Stand-in for Minecraft's Boat: only what this project calls; a rideable entity.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }

    /** A right-click seats the player in the boat. */
    @Override public InteractionResult interact(net.minecraft.world.entity.player.Player player, InteractionHand hand) {
        return player.startRiding(this) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }
}
