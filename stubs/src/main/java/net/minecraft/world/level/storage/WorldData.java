// Stand-in for Minecraft's WorldData: only what this project calls; the saved world settings.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

public interface WorldData {
    Difficulty getDifficulty();
    void setDifficulty(Difficulty difficulty);
}
