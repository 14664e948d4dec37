// Stand-in for Minecraft's Options: the client options this project reads and changes (plain values, default settings) and the vanilla keys.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

/**
 * Built with no file and never loaded or saved, unlike the game's Options, which reads options.txt
 * when it is created; every value starts at the default given here.
 */
public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("options.renderDistance", 12);
    private final OptionInstance<Integer> simulationDistance = new OptionInstance<>("options.simulationDistance", 12);
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>("options.graphics", GraphicsStatus.FANCY);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", ParticleStatus.ALL);
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>("options.renderClouds", CloudStatus.FANCY);
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>("options.entityShadows", true);
    private final OptionInstance<Double> entityDistanceScaling = new OptionInstance<>("options.entityDistanceScaling", 1.0D);
    private final OptionInstance<Integer> biomeBlendRadius = new OptionInstance<>("options.biomeBlendRadius", 2);
    private final OptionInstance<Integer> mipmapLevels = new OptionInstance<>("options.mipmapLevels", 4);
    private final OptionInstance<Boolean> bobView = new OptionInstance<>("options.viewBobbing", true);
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>("options.vsync", true);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>("options.framerateLimit", 120);
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<Boolean> ambientOcclusion = new OptionInstance<>("options.ao", true);

    /**
     * This is the only key kept here; the game's Options also holds movement, attack, chat and
     * many other key mappings.
     */
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_E, "key.categories.inventory");

    public OptionInstance<Integer> renderDistance() { return renderDistance; }
    public OptionInstance<Integer> simulationDistance() { return simulationDistance; }
    public OptionInstance<GraphicsStatus> graphicsMode() { return graphicsMode; }
    public OptionInstance<ParticleStatus> particles() { return particles; }
    public OptionInstance<CloudStatus> cloudStatus() { return cloudStatus; }
    public OptionInstance<Boolean> entityShadows() { return entityShadows; }
    public OptionInstance<Double> entityDistanceScaling() { return entityDistanceScaling; }
    public OptionInstance<Integer> biomeBlendRadius() { return biomeBlendRadius; }
    public OptionInstance<Integer> mipmapLevels() { return mipmapLevels; }
    public OptionInstance<Boolean> bobView() { return bobView; }
    public OptionInstance<Boolean> enableVsync() { return enableVsync; }
    public OptionInstance<Integer> framerateLimit() { return framerateLimit; }
    public OptionInstance<Integer> fov() { return fov; }
    public OptionInstance<Boolean> ambientOcclusion() { return ambientOcclusion; }
}
