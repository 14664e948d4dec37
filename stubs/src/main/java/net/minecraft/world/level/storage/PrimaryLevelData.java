// Stand-in for Minecraft's PrimaryLevelData: only what this project needs; plain world settings (difficulty).
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

public class PrimaryLevelData implements WorldData {
    private Difficulty difficulty = Difficulty.EASY;

    @Override public Difficulty getDifficulty() { return difficulty; }
    @Override public void setDifficulty(Difficulty d) { difficulty = d; }
}
