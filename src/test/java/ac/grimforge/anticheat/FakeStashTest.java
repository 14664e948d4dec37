/*
 * Tests the fake stash. Creating one places 32 blocks around the op. Breaking one of them removes
 * it without a drop, alerts the webhook and lowers the active count, while an ordinary block still
 * breaks with its drop.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Fake stash: breaking one of its blocks is cancelled, the block removed without drop, the webhook alerted. */
class FakeStashTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void stashBlockVanishesWithoutDropAndAlertsOtherBlocksBreakNormally() throws Exception {
        ServerLevel world = forge.host.levelByName("overworld");
        String out = forge.run("join Sadmin op", "tp Sadmin 0.5 -60 0.5", "Sadmin: /fakestash create");
        // The stash is created around the op's position 0 -60 0 with 32 blocks.
        assertTrue(out.contains("[Sadmin] §a[FakeStash] §fFake-Stash mit §e32 §fBlöcken erstellt bei §eX: 0 Y: -60 Z: 0"), out);

        // 1 -59 1 is one of the stash blocks.
        forge.run("tp Sadmin 1.5 -58 1.5", "break Sadmin 1 -59 1");
        assertTrue(world.getBlockState(new BlockPos(1, -59, 1)).isAir());
        // No item entity exists anywhere in the world, so the broken stash block dropped nothing.
        assertEquals(0, items(world));
        assertTrue(forge.webhookBodies(2).stream().anyMatch(b -> b.contains("Fake-Stash ausgelöst!")
                && b.contains("**Sadmin** hat einen Fake-Stash (Honeypot) abgebaut.") && b.contains("X: 1 Y: -59 Z: 1")));
        // One block fewer is counted as active: 32 - 1 = 31.
        assertTrue(forge.run("Sadmin: /fakestash status").contains("Aktive Fake-Stash-Blöcke: §e31"));

        forge.run("setblock 3 -57 1 minecraft:stone", "break Sadmin 3 -57 1");
        assertTrue(world.getBlockState(new BlockPos(3, -57, 1)).isAir());
        // A plain stone placed and broken drops one item, the only item entity in the world.
        assertEquals(1, items(world));
    }

    /**
     * Counts every item entity in the world, not only those near the stash.
     */
    private static long items(ServerLevel world) {
        return StreamSupport.stream(world.getAllEntities().spliterator(), false).filter(e -> e instanceof ItemEntity).count();
    }
}
