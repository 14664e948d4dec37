// Stand-in for Minecraft's LivingEntityRenderer: holds a model and its render layers; rendering records the body and runs every layer.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) { this.model = model; }

    @Override public M getModel() { return model; }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    public List<RenderLayer<T, M>> getLayers() { return layers; }

    /** Draws the entity: its body (one recorded line, unless invisible) and then each layer in order. */
    public void render(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        if (!entity.isInvisible() && buffer instanceof MultiBufferSource.BufferSource rec) {
            PoseStack.Pose p = poseStack.last();
            rec.record(String.format("model %s at %.2f,%.2f,%.2f", entity.getName().getString(), p.x(), p.y(), p.z()));
        }
        float age = entity.tickCount + partialTicks;
        for (RenderLayer<T, M> layer : layers) {
            // Limb swing and head yaw are always 0 here; Minecraft computes both per frame.
            layer.render(poseStack, buffer, packedLight, entity, 0f, 0f, partialTicks, age, 0f, entity.getXRot());
        }
        poseStack.popPose();
    }
}
