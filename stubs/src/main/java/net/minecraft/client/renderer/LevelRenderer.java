// Stand-in for Minecraft's LevelRenderer: no world rendering; counts full chunk rebuild requests.
package net.minecraft.client.renderer;

public class LevelRenderer {
    private int rebuilds;

    /** Asks for every chunk to be rebuilt (after option changes). */
    public void allChanged() { rebuilds++; }

    public int getRebuildCount() { return rebuilds; }
}
