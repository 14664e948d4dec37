/*
 * Tests /combat. It covers status, turning the system off and on with either English or German
 * words, the broadcast to all players, tagging oneself or another player for some seconds, and
 * that non-ops cannot use it.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /combat: status, on/an/off/aus, test, tagging a player for some seconds. */
class CombatCommandTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void switchAndTag() {
        run("join Jan op", "join Kim");
        assertTrue(run("Jan: /combat").contains("[Jan] §6§l[Hero Attack] §fCombat-System ist aktuell: §a§lAKTIVIERT (ON)"));
        // Switching is announced to every player, including the non-op Kim.
        assertTrue(run("Jan: /combat aus").contains("[Kim] §6§l[Hero Attack] §e§lCombat-Modus ist jetzt DEAKTIVIERT!"));
        // "off" and "aus" lead to the same state, as "on" and "an" do below.
        assertTrue(run("Jan: /combat off", "Jan: /combat").contains("ist aktuell: §c§lDEAKTIVIERT (OFF)"));
        assertTrue(run("Jan: /combat an").contains("[Kim] §6§l[Hero Attack] §a§lCombat-Modus ist jetzt AKTIV!"));
        // The test subcommand tags the caller for 120 seconds.
        assertTrue(run("Jan: /combat on", "Jan: /combat test").contains("[Jan actionbar] §cIm Kampf! §7(120 s übrig)"));
        // The 20 ticks let the action bar show Kim's remaining time.
        String out = run("Jan: /combat Kim 30", "tick 20");
        assertTrue(out.contains("[Jan] §a[Combat] §fSpieler §eKim §ffür §e30 Sekunden §fim Combat markiert!"));
        assertTrue(out.contains("[Kim actionbar] §cIm Kampf! §7(30 s übrig)"));
        assertTrue(run("Jan: /combat Niemand 5").contains("[Jan] No player was found"));
        // Kim is not an op, so the command does not exist for Kim.
        assertTrue(run("Kim: /combat test").contains("[Kim] Unknown command"));
    }
}
