// Stand-in for Minecraft's ParticleTypes: only the particles this project spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}
    public static final SimpleParticleType FLAME = new SimpleParticleType("minecraft:flame");
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType("minecraft:large_smoke");
}
