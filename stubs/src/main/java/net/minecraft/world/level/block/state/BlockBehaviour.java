// Stand-in for Minecraft's BlockBehaviour: only what this project needs; holds a block's plain physical flags.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        boolean air, liquid, occludes = true, collides = true;
        float strength;

        public static Properties of() { return new Properties(); }
        public static Properties copy(BlockBehaviour b) {
            Properties p = new Properties();
            p.air = b.properties.air; p.liquid = b.properties.liquid; p.occludes = b.properties.occludes;
            p.collides = b.properties.collides; p.strength = b.properties.strength;
            return p;
        }
        public Properties air() { air = true; occludes = false; collides = false; return this; }
        public Properties liquid() { liquid = true; occludes = false; collides = false; return this; }
        public Properties noOcclusion() { occludes = false; return this; }
        public Properties noCollission() { collides = false; occludes = false; return this; }
        public Properties strength(float s) { strength = s; return this; }
        /**
         * The resistance argument is ignored here, while Minecraft stores it as the block's
         * explosion resistance.
         */
        public Properties strength(float s, float resistance) { strength = s; return this; }
        /**
         * Does nothing in this stub, while Minecraft marks the block as needing the correct tool
         * to drop items.
         */
        public Properties requiresCorrectToolForDrops() { return this; }

        public boolean isAir() { return air; }
        public boolean isLiquid() { return liquid; }
        public boolean occludes() { return occludes; }
        public boolean collides() { return collides; }
        public float strength() { return strength; }
    }
}
