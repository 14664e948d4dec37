/*
 * Tests duel events. Hits in the first 3 s of wall-clock time do no damage. A later lethal hit
 * ends the duel without a gravestone. Quitting mid-duel loses it, and the quitter is sent back to
 * their place at the next login.
 */
package ac.grimforge.anticheat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DuelManager: the grace period (wall-clock 3 s), the deciding hit, a duellist quitting. */
class DuelEventTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void lethalHitAfterGraceEndsTheDuel() throws Exception {
        run("join An", "join Bo", "tp An 10 -60 10", "An: /duel Bo");
        // The hit during the grace period leaves Bo at full health.
        has(run("Bo: /accept", "attack An Bo 5", "show Bo"), "DUELL GESTARTET", "[Bo show] health 20.0/20.0");
        Thread.sleep(3100);
        String out = run("attack An Bo 30", "show Bo", "show An");
        has(out, "[An] \\n§6§l━━━━━━━━━━━━━ §a§lDUELL GEWONNEN", "§c§lDU WURDEST BESIEGT! §eAn §fhat das Duell gewonnen!",
                "[Bo show] position 0.50 -60.00 0.50", "[Bo show] tabname §7Bo  §b❤ §b❤ §b❤", "[An show] position 10.00 -60.00 10.00");
        // A duel loss leaves no gravestone.
        hasNot(out, "GRABSTEIN");
        // Leaving after the duel is not treated as quitting mid-fight.
        hasNot(run("quit Bo", "quit An"), "während eines Kampfes");
    }

    @Test
    void quitterLosesAndIsSentBackAtLogin() {
        run("join Cy", "join Di", "tp Cy 30 -60 30", "Cy: /duel Di", "Di: /accept", "attack Cy Di 1");
        // Cy leaves mid-duel, so Di wins by disconnect.
        has(run("quit Cy"), "§a§lSIEG DURCH DISCONNECT! §eCy §fhat den Server verlassen.");
        // Di leaves after the duel ended, so no combat-quit message is printed.
        hasNot(run("quit Di"), "§eDi §chat das Spiel während eines Kampfes verlassen!");
        // At the next login Cy is sent back to 30 -60 30, where Cy stood before the duel.
        has(run("join Di", "join Cy", "show Cy"), "[Cy] §e[Duel] Du wurdest nach deinem Disconnect", "[Cy show] position 30.00 -60.00 30.00");
    }
}
