/*
 * Tests duels. A request is sent and accepted, both players are moved and healed into an arena at
 * Z 10000, and the fight is decided by one hit. The players are then sent back with lives kept and
 * the arena is removed. It also covers the op-only test arena and refusing a self-challenge or an
 * expired request, which is aged by reflection.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ac.grimforge.anticheat.duel.DuelManager;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /duel, /accept, the arena and its end; /duel testarena for ops. */
class DuelCommandTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void acceptedDuelMovesHealsAndEndsWithLivesKept() throws Exception {
        // Cleo's 5 damage before the duel makes the heal to 20 visible.
        String out = forge.run("join Anna", "join Ben", "join Cleo", "tp Anna 5 -60 5", "attack Cleo Anna 5",
                "Ben: /duel Anna", "Anna: /accept", "show Anna", "show Ben");
        assertTrue(out.contains("[Ben] §6[Duel] §fDuell-Anfrage an §eAnna §fgesendet! §7(Warte auf Annahme...)"));
        assertTrue(out.contains("[Anna] \\n§6§l━━━━━━━━━━━━━ §a§lDUELL GESTARTET"));
        // The duellists stand 17 blocks apart on x, at -8.5 and 8.5 around the arena centre.
        assertTrue(out.contains("[Anna show] position 8.50 201.20 10000.50 minecraft:overworld"));
        assertTrue(out.contains("[Anna show] health 20.0/20.0"));
        assertTrue(out.contains("[Ben show] position -8.50 201.20 10000.50 minecraft:overworld"));
        // The arena is built at 0 200 10000 and is removed when the duel ends.
        assertEquals(Blocks.SMOOTH_STONE, forge.host.levelByName("overworld").getBlockState(new BlockPos(0, 200, 10000)).getBlock());
        Thread.sleep(3100); // the 3 s grace period is wall-clock time
        // 30 damage exceeds Anna's 20 health, so the hit decides the duel.
        out = forge.run("attack Ben Anna 30", "show Anna");
        assertTrue(out.contains("[Ben] \\n§6§l━━━━━━━━━━━━━ §a§lDUELL GEWONNEN"));
        assertTrue(out.contains("[Anna show] position 5.00 -60.00 5.00 minecraft:overworld"));
        assertTrue(out.contains("[Anna show] health 20.0/20.0"));
        // Anna returns to where she stood, healed, with all three lives still shown.
        assertTrue(out.contains("[Anna show] tabname §7Anna  §b❤ §b❤ §b❤"));
        assertTrue(forge.host.levelByName("overworld").getBlockState(new BlockPos(0, 200, 10000)).isAir());
    }

    @Test
    void testArenaIsForOpsOnly() {
        String out = forge.run("join Olga op", "join Paul", "Olga: /duel testarena", "show Olga", "Paul: /duel testarena");
        assertTrue(out.contains("[Olga] §a[Duel] Du wurdest zur Duell-Arena teleportiert! (X: 0, Y: 200, Z: 10000)"));
        assertTrue(out.contains("[Olga show] position 0.50 201.20 10000.50"));
        // Paul is not an op, so testarena is rejected as an argument.
        assertTrue(out.contains("[Paul] Incorrect argument for command"));
    }

    @Test
    void challengingYourselfAndAcceptingAnExpiredRequest() throws Exception {
        String out = forge.run("join Rita", "join Sam", "Rita: /duel Rita", "Rita: /duel Sam");
        assertTrue(out.contains("[Rita] §cDu kannst dich nicht selbst herausfordern!"));
        // The request is aged past its 60 s instead of waiting a minute.
        Field pending = DuelManager.class.getDeclaredField("PENDING_REQUESTS");
        pending.setAccessible(true);
        Object request = ((Map<?, ?>) pending.get(null)).get(forge.host.player("Sam").getUUID());
        Field timestamp = DuelManager.DuelRequest.class.getField("timestamp");
        timestamp.setAccessible(true);
        // Set 61 s in the past, just beyond the 60 s lifetime.
        timestamp.setLong(request, System.currentTimeMillis() - 61_000L);
        out = forge.run("Sam: /accept", "show Sam");
        assertTrue(out.contains("[Sam] §cDu hast keine offene Duell-Anfrage (oder sie ist abgelaufen)."));
        // The refused accept leaves Sam where he was.
        assertTrue(out.contains("[Sam show] position 0.50 -60.00 0.50"));
    }
}
