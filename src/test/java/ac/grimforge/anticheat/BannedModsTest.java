package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Banned mods in the join handshake: kicked by the delayed check after joining, and by the 60-tick scan. */
class BannedModsTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void bannedIdIsKickedByTheDelayedCheckWhitelistedModsPass() throws Exception {
        String out = forge.run("join Bob mods=forge,xray", "join Dora mods=optifine,sodium");
        // Nobody is kicked at join. The kick only comes later.
        assertFalse(out.contains("kicked]"), out);
        // The check waits 1.5 s off the server thread, then runs at the next tick.
        Thread.sleep(1600);
        // This polls up to 40 ticks, 50 ms apart, because the check lands on whichever tick
        // follows its 1.5 s wait.
        for (int i = 0; i < 40 && !out.contains("[Bob kicked]"); i++) {
            Thread.sleep(50);
            out += forge.run("tick");
        }
        assertTrue(out.contains("[Bob kicked] §c§lGrimForge AntiCheat\\n\\n§fVerbotene Mod erkannt: §exray vactive\\n\\n"
                + "§7Entferne die Mod und verbinde dich erneut."), out);
        // 60 ticks span a run of the periodic scan, which must also let optifine and sodium
        // through.
        out += forge.run("tick 60");
        assertFalse(out.contains("[Dora kicked]"), out);
    }

    @Test
    void aClientThatAnnouncedNoModsIsNotGivenTheServersMods() {
        String out = forge.run("join Mia op", "join Vic", "Mia: /playerinfo Vic");
        // Vic joined with no mods list, so the count is zero rather than the server's own mods.
        assertTrue(out.contains("[Mia] §7Mods (§e0§7): §8keine"), out);
    }

    @Test
    void namePatternIsKickedByTheSixtyTickScan() {
        // Well before the delayed check's 1.5 s: only the periodic scan can find it.
        String out = forge.run("join Carl mods=my_freecam_addon", "tick 60");
        assertTrue(out.contains("[Carl kicked] §c§lGrimForge AntiCheat\\n\\n§fVerbotene Mod erkannt: §emy_freecam_addon vactive"), out);
    }
}
