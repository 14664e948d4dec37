/*
 * Drives /airdrop through ForgeCase's scripted server. An op standing under a stone block gets a
 * filled chest one block above that stone, and another player receives the broadcast and an event
 * compass. The console and other dimensions are refused.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /airdrop: a filled chest on the surface above the admin, compasses for all, a broadcast. */
class AirdropCommandTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void chestOnTheSurfaceCompassesAndBroadcast() {
        // The stone sits five blocks above Lou, so the chest should land at Y -54, directly on it.
        run("join Lou op", "join Mia", "setblock 300 -55 300 minecraft:stone", "tp Lou 300 -60 300");
        String out = run("Lou: /airdrop", "show Mia");
        assertTrue(out.contains("[Mia] §6§l[AIRDROP] §fEin Supply Drop ist gelandet! §eNutze deinen Event Kompass!"));
        // Only the admin who ran the command receives the position line.
        assertTrue(out.contains("[Lou] §7Position: §e300, -54, 300"));
        assertTrue(out.contains("[Mia show] inventory 0: grimforge:event_compass x1"));
        Level level = forge.host.levelByName("overworld");
        BlockPos pos = new BlockPos(300, -54, 300);
        assertTrue(level.getBlockState(pos).is(Blocks.CHEST));
        // The chest was filled, not just placed.
        assertFalse(((ChestBlockEntity) level.getBlockEntity(pos)).isEmpty());
        assertTrue(run("console: airdrop").contains("[console] §c[AIRDROP] Nur Spieler können diesen Befehl nutzen!"));
        // Teleporting Lou to the nether makes the dimension check refuse.
        assertTrue(run("tp Lou 0 70 0 nether", "Lou: /airdrop").contains("[Lou] §c[AIRDROP] Airdrops können nur in der Overworld gespawnt werden!"));
    }
}
