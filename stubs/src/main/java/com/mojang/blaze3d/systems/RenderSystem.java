// Stand-in for blaze3d's RenderSystem: no GPU; keeps the render state that drawing calls read (shader colour, blend, textures).
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static final float[] shaderColor = { 1f, 1f, 1f, 1f };
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
    private static boolean blend;
    private static ShaderInstance shader;

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    /**
     * Returns a copy; the real RenderSystem returns its own array.
     */
    public static float[] getShaderColor() { return shaderColor.clone(); }

    public static void setShaderTexture(int unit, ResourceLocation texture) { shaderTextures[unit] = texture; }

    public static ResourceLocation getShaderTexture(int unit) { return shaderTextures[unit]; }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }

    public static ShaderInstance getShader() { return shader; }

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static boolean isBlendEnabled() { return blend; }
    /**
     * Empty here; the real call sets the standard alpha blend function.
     */
    public static void defaultBlendFunc() {}
}
