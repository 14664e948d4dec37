/*
 * Checks the per-chunk mob cap and the two spawn multipliers by spawning mobs at chosen
 * coordinates and looking for the console's refusal line. The chunk is found by dividing x and z
 * by 16, so the coordinates below place mobs in one chunk or in separate ones on purpose.
 */
package ac.grimforge.anticheat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** MobSpawnLimitManager: at most 5 mobs a chunk; a creature multiplier of 200 % always passes the limit. */
class MobSpawnTest extends ForgeCase {
    static final String REFUSED = "[console] The spawn of minecraft:zombie was refused";

    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void sixthMobInAChunkIsNotSpawned() {
        // All five mobs lie at x and z from 1 to 5, inside chunk (0,0), so zombies and pigs count
        // together toward the cap.
        String five = run("spawn minecraft:zombie 1 -60 1", "spawn minecraft:zombie 2 -60 2", "spawn minecraft:zombie 3 -60 3",
                "spawn minecraft:pig 4 -60 4", "spawn minecraft:pig 5 -60 5");
        hasNot(five, "refused");
        // A pig at (6,6) is the sixth mob in chunk (0,0) and is refused.
        has(run("spawn minecraft:pig 6 -60 6"), "[console] The spawn of minecraft:pig was refused");
        // At x = 20 the pig lies in chunk (1,0), which is still empty, so it spawns.
        hasNot(run("spawn minecraft:pig 20 -60 6"), "refused");
    }

    @Test
    void doubledCreatureMultiplierSkipsTheLimit() {
        // Five zombies at x 40 with z from 40 to 44 fill chunk (2,2).
        for (int i = 0; i < 5; i++) run("spawn minecraft:zombie 40 -60 " + (40 + i));
        has(run("spawn minecraft:zombie 41 -60 41"), REFUSED);
        // After `creaturespawnmultiplier` is set to 200, the same sixth zombie goes through.
        hasNot(run("join Op op", "Op: /grimconfig set creaturespawnmultiplier 200", "spawn minecraft:zombie 41 -60 41"), "refused");
    }

    /** Below 100 the value is the chance to keep an animal's spawn: at 1 % nearly every pig is refused. */
    @Test
    void lowFriendlyMultiplierRefusesMostAnimals() {
        run("join Ops op", "Ops: /grimconfig set friendlyspawnmultiplier 1");
        int refused = 0;
        // Each pig's x steps by 16 (100, 116, 132, …), which puts each one in a chunk of its own,
        // so only the 1 % multiplier can refuse it.
        for (int i = 0; i < 20; i++) if (run("spawn minecraft:pig " + (100 + 16 * i) + " -60 100").contains("refused")) refused++;
        // The multiplier goes back to 100 before the assertion, so a failure leaves the shared
        // server at its default.
        run("Ops: /grimconfig set friendlyspawnmultiplier 100");
        org.junit.jupiter.api.Assertions.assertTrue(refused >= 15, refused + " of 20 refused");
    }
}
