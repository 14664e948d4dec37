/*
 * Checks the admin subcommands of `/playtime` and `/spielzeit` by their chat answers, and how a
 * cut-off playtime file is handled at boot. The server boots with `CUT` as the playtime file, and
 * the second test finds that text moved aside as a `.broken` file.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /playtime and /spielzeit admin subcommands check|add|remove|set|pause|toggle|reset. */
class PlaytimeCommandTest extends ForgeCase {
    /** A playtime file cut off in the middle, as a crash during a save leaves it. */
    static final String CUT = "{\"" + net.minecraft.server.players.PlayerList.offlineId("Xaver") + "\": {\"name\": \"Xaver\", \"remainingPlaytime\": 600, ";

    /**
     * The file name and text passed to `boot` place `CUT` as the playtime file before the mod
     * starts.
     */
    @BeforeAll
    static void up() throws Exception { boot("grimforge_playtime.json", CUT); }

    @Test
    void adminChangesAPlayersTime() {
        run("join Vic op", "join Wim");
        String out = run("Vic: /spielzeit add Wim 30", "Vic: /playtime remove Wim 10", "Vic: /playtime set Wim 100",
                "Vic: /playtime pause Wim true", "Vic: /playtime check Wim");
        assertTrue(out.contains("[Wim] §a[Hero Attack] Du hast §b+30 Minuten Spielzeit §ferhalten!"));
        assertTrue(out.contains("[Wim] §c[Hero Attack] Dir wurden §c-10 Minuten Spielzeit §fabgezogen."));
        assertTrue(out.contains("[Wim] §6[Hero Attack] Dein Spielzeit-Timer wurde §epausiert§6."));
        assertTrue(out.contains("[Vic] §6[Hero Attack] §eWim §fhat noch §b1h 40m 0s §fSpielzeit für heute."));
        // 1441 is one over the bound of 1440 minutes (24 h × 60), and the argument parser rejects
        // it.
        assertTrue(run("Vic: /playtime set Wim 1441").contains("[Vic] Integer must not be more than 1440, found 1441"));
        // Each toggle flips the daily limit, so two in a row end with it on again.
        assertTrue(run("Vic: /spielzeit toggle").contains("Tägliches Spielzeitlimit wurde §cdeaktiviert"));
        assertTrue(run("Vic: /spielzeit toggle").contains("Tägliches Spielzeitlimit wurde §aaktiviert"));
        // `reset` gives Wim the default budget of 5h 0m 0s.
        assertTrue(run("Vic: /playtime reset", "Wim: /playtime").contains("§fVerbleibende Spielzeit heute: §b5h 0m 0s"));
    }

    @Test
    void unreadableFileIsKeptAsideNotOverwritten() throws Exception {
        run("join Yves op", "Yves: /spielzeit reset");
        // The `.broken` copy must equal `CUT` character for character.
        assertEquals(CUT, java.nio.file.Files.readString(dir.resolve("config/grimforge/grimforge_playtime.json.broken")));
    }
}
