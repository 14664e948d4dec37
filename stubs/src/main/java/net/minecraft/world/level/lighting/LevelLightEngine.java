// Stand-in for Minecraft's LevelLightEngine: a level's light engine, here without any light (the stand-in host
// renders nothing); only handed to the chunk packets.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
