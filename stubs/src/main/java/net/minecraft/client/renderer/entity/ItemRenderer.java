// Stand-in for Minecraft's ItemRenderer: no models; an item drawn into a recording buffer becomes a text line.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
                             PoseStack poseStack, MultiBufferSource buffer, Level level, int seed) {
        // No model is drawn: only a recording BufferSource gets a text line, whereas Minecraft's
        // renderStatic renders the item model.
        if (stack.isEmpty() || !(buffer instanceof MultiBufferSource.BufferSource rec)) return;
        PoseStack.Pose p = poseStack.last();
        rec.record(String.format("item %s (%s) at %.2f,%.2f,%.2f scale %.2f",
                BuiltInRegistries.ITEM.getKey(stack.getItem()), context.name().toLowerCase(java.util.Locale.ROOT),
                p.x(), p.y(), p.z(), p.scaleX()));
    }
}
