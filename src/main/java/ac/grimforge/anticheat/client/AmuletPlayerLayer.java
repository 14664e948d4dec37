package ac.grimforge.anticheat.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the amulet that ClientAmuletStore holds for a player on the chest of its model; players
 * without one get nothing.
 */
public class AmuletPlayerLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public AmuletPlayerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack amulet = ClientAmuletStore.getClientAmulet(player.getUUID());
        if (amulet.isEmpty()) return;

        // Model space: y grows downwards, so 0.35 is the upper chest, just in front of the body.
        poseStack.pushPose();
        poseStack.translate(0.0D, 0.35D, -0.16D);
        poseStack.scale(0.3F, 0.3F, 0.3F);
        Minecraft.getInstance().getItemRenderer().renderStatic(amulet, ItemDisplayContext.FIXED, packedLight,
                OverlayTexture.NO_OVERLAY, poseStack, buffer, player.level(), player.getId());
        poseStack.popPose();
    }
}
