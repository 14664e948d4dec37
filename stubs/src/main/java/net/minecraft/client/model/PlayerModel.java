// Stand-in for Minecraft's PlayerModel: the player body model, wide or slim arms.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends EntityModel<T> {
    private final boolean slim;

    /**
     * Takes only the slim flag; Minecraft's also needs model parts.
     */
    public PlayerModel(boolean slim) { this.slim = slim; }

    public boolean isSlim() { return slim; }
}
