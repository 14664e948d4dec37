// Stand-in for Minecraft's PlayerRenderer: one per player skin model (default / slim).
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Unlike Minecraft, no armour or held-item layers are added.
     */
    public PlayerRenderer(boolean slim) { super(new PlayerModel<>(slim)); }
}
