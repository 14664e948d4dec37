/*
 * Runs the freecam detector with its default settings (reach 6.0, action at the third violation).
 * Fred first breaks a block far out of reach, then a block behind a wall, then right-clicks
 * through the same wall, and each attempt is cancelled and counted. The third count sets him back,
 * and a later legal break goes through. A second player, held still while turning, is flagged by
 * the underground scan.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Anti-freecam: breaks beyond reach or through walls, right-clicks through walls, static turning underground. */
class AntiFreecamTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception {
        boot();
        // As an op, Fadmin receives the alert messages.
        forge.run("join Fadmin op");
    }

    @Test
    void reachAndWallBreaksAndRightClicksAreCancelledFlaggedAndActedOn() throws Exception {
        ServerLevel world = forge.host.levelByName("overworld");
        // Stone at x 2 stands between Fred's eyes and the stone at x 3, at head height.
        forge.run("join Fred", "tp Fred 0.5 -60 0.5", "setblock 2 -59 0 minecraft:stone", "setblock 3 -59 0 minecraft:stone");
        String out = forge.run("break Fred 10 -61 0");
        // The 10.2m comes from eye to block centre: with the eye at -60 + 1.62 = -58.38 and the
        // centre at 10.5, -60.5, 0.5, the offsets are 10 and 2.12, and sqrt(100 + 4.49) ≈ 10.2.
        assertTrue(out.contains("[Fadmin] §c§l[Anti-Freecam] §eFred §7flagged: §cAbbau außerhalb maximaler Reichweite (10.2m) "
                + "§8[X: 0 Y: -60 Z: 0 | #1]"), out);
        // The block is still grass, so the break was cancelled.
        assertEquals(Blocks.GRASS_BLOCK, world.getBlockState(new BlockPos(10, -61, 0)).getBlock());

        out = forge.run("break Fred 3 -59 0");
        assertTrue(out.contains("§eFred §7flagged: §cInteraktion/Abbau durch massive Wand hindurch (Freecam/Wall-Reach) §8[X: 0 Y: -60 Z: 0 | #2]"), out);
        assertEquals(Blocks.STONE, world.getBlockState(new BlockPos(3, -59, 0)).getBlock());
        // Two violations are below the threshold of 3, so there is no setback yet.
        assertFalse(out.contains("Verdächtige Kamera-Aktivität"), out);

        // The third flag reaches the threshold: the player is set back where the server has them.
        out = forge.run("use Fred 3 -59 0");
        // A right-click through the wall counts the same as a break and brings Fred to violation
        // 3.
        assertTrue(out.contains("§eFred §7flagged: §cRechtsklick-Interaktion durch Wand (Freecam) §8[X: 0 Y: -60 Z: 0 | #3]"), out);
        assertTrue(out.contains("[Fred] §c[GrimForge] Verdächtige Kamera-Aktivität erkannt."), out);
        assertEquals(3, forge.webhookBodies(4).stream().filter(b -> b.contains("Anti-Freecam Flag: ")).count());

        // In reach, in sight: the block breaks.
        out = forge.run("break Fred 2 -59 0");
        // The stone at x 2 is in reach with nothing in front of it, so there is no new flag.
        assertFalse(out.contains("flagged"), out);
        assertTrue(world.getBlockState(new BlockPos(2, -59, 0)).isAir());
    }

    @Test
    void standingStillAndTurningUndergroundIsFlagged() {
        forge.run("join Tina", "tp Tina 20.5 -60 20.5", "setblock 20 -59 20 minecraft:stone");
        String out = "";
        // A check each second: 16 still seconds (over 300 ticks) with more than 12 sharp turns.
        for (int i = 0; i < 18; i++) out += forge.run("tp Tina 20.5 -60 20.5 " + (i % 2 * 90) + " 0", "tick 20");
        assertTrue(out.contains("[Fadmin] §c§l[Anti-Freecam] §eTina §7flagged: §cVerdächtiges Freecam-Scanning unter Tage "
                + "(Körper statisch, 360°-Sicht in Stein) §8[X: 20 Y: -60 Z: 20 | #1]"), out);
    }
}
