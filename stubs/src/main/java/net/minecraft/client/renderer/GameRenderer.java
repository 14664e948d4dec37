// Stand-in for Minecraft's GameRenderer: only the shader lookups this project calls.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");

    public static ShaderInstance getPositionTexShader() { return POSITION_TEX; }
}
