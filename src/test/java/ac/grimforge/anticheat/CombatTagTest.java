/*
 * Tests combat tags from player hits. A hit tags both players and further hits extend the time up
 * to a cap. Hitting oneself tags no one, and the tag's end is measured in wall-clock time, then
 * reported on the next tick.
 */
package ac.grimforge.anticheat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CombatManager: tags from player hits, their growth, the action bar, the expiry (wall-clock). */
class CombatTagTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void hitTagsBothAndGrows() {
        String out = run("join Ann", "join Ben", "attack Ann Ben");
        has(out, "[Ben] §c[Hero Attack] Angriff von §eAnn§c! Überlebe §e30§c Sekunden!",
                "[Ann] §c[Hero Attack] Du hast §eBen§c angegriffen!");
        // The return hit adds 5 seconds to both tags: 30 + 5 = 35.
        has(run("attack Ben Ann", "tick"), "[Ann actionbar] §cIm Kampf! §7(35 s übrig)", "[Ben actionbar] §cIm Kampf! §7(35 s übrig)");
    }

    @Test
    void growthIsCappedAt320Seconds() {
        run("join Eve", "join Fay");
        // 25 hits are enough to reach the cap; the damage argument 0 keeps Fay alive.
        for (int i = 0; i < 25; i++) run("attack Eve Fay 0");
        has(run("tick"), "[Fay actionbar] §cIm Kampf! §7(320 s übrig)");
    }

    @Test
    void selfHitTagsNobody() {
        run("join Cid");
        hasNot(run("attack Cid Cid", "tick"), "[Cid actionbar] §cIm Kampf");
    }

    @Test
    void tagEndsWithMessage() throws Exception {
        run("join Dee op", "Dee: /combat Dee 1");
        // Sleeping 1.1 s lets the 1-second tag expire in real time, and the next tick sends the
        // end message.
        Thread.sleep(1100);
        has(run("tick"), "[Dee] §a[Hero Attack] Du bist wieder sicher. Der Kampf ist vorbei!");
    }
}
