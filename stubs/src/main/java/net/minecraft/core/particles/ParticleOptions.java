// Stand-in for Minecraft's ParticleOptions: only what this project calls; a particle kind.
package net.minecraft.core.particles;

public interface ParticleOptions {
    String id();
}
