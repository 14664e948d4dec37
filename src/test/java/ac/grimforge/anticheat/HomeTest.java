/*
 * Tests homes. /sethome stores a named home in grimforge_homes.json, and /home starts a 100-tick
 * countdown that teleports only when it ends. Moving or being attacked cancels the countdown, and
 * /delhome removes the entry from the file. The limit of five homes and unknown names are checked
 * too.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /sethome, /home (100-tick countdown), /homes, /delhome and grimforge_homes.json. */
class HomeTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void setHomeListTeleportAfterCountdownAndDelete() throws Exception {
        Path file = dir.resolve("config/grimforge/grimforge_homes.json");
        // After 99 ticks Hanna is still at 50,-60,50; the countdown starts at 5 seconds, which is
        // 100 ticks at 20 per second.
        String out = forge.run("join Hanna", "tp Hanna 10 -60 10", "Hanna: /sethome base", "tp Hanna 50 -60 50",
                "Hanna: /homes", "Hanna: /home base", "tick 99", "show Hanna");
        assertTrue(out.contains("[Hanna] §a[Home] §fHome §ebase §fwurde erfolgreich gesetzt bei: §710, -60, 10"));
        assertTrue(out.contains("[Hanna]   §e§l🛏️ [base] §7(OVERWORLD: 10, -60, 10) §c[✖]"));
        assertTrue(out.contains("[Hanna actionbar] §9§lTeleportation in §b§l5 §9§lSekunden..."));
        assertTrue(out.contains("[Hanna show] position 50.00 -60.00 50.00"));
        assertTrue(Files.readString(file).contains("\"name\": \"base\""));
        // The hundredth tick ends the countdown and places her at the saved home.
        out = forge.run("tick", "show Hanna", "Hanna: /delhome base");
        assertTrue(out.contains("[Hanna actionbar] §a§l✨ GO! Zu Home 'base' teleportiert!"));
        assertTrue(out.contains("[Hanna show] position 10.00 -60.00 10.00 minecraft:overworld"));
        assertTrue(out.contains("[Hanna] §a[Home] §fHome §ebase §fwurde gelöscht."));
        assertFalse(Files.readString(file).contains("\"base\""));
    }

    @Test
    void unknownHomeAndSixthHomeAreRefused() {
        // Homes a to e fit; f hits the maximum of five, and the list header shows 5.
        String out = forge.run("join Ida", "Ida: /sethome a", "Ida: /sethome b", "Ida: /sethome c", "Ida: /sethome d",
                "Ida: /sethome e", "Ida: /sethome f", "Ida: /home zz");
        assertTrue(out.contains("[Ida] §cDu hast das Maximum von 5 Homes erreicht! Lösche ein Home mit §e/delhome <name>"));
        assertTrue(out.contains("[Ida] §cHome §ezz §cnicht gefunden."));
        assertTrue(out.contains("DEINE HOMES §7(5)"));
    }

    @Test
    void movingOrACombatTagCancelsTheCountdown() {
        // Jan's unnamed home is where he joined; the move of three blocks between /home and the
        // next tick cancels the countdown.
        String out = forge.run("join Jan", "join Kai", "Jan: /sethome", "tp Jan 3 -60 0", "Jan: /home", "tp Jan 6 -60 0", "tick");
        assertTrue(out.contains("[Jan actionbar] §c§l✖ Teleportation abgebrochen (du hast dich bewegt)!"));
        // The attack combat-tags Jan, which cancels the second countdown, so after 100 ticks he is
        // still where the last tp left him.
        out = forge.run("Jan: /home", "attack Kai Jan", "tick 100", "show Jan");
        assertTrue(out.contains("[Jan actionbar] §c§l✖ Teleportation abgebrochen (du bist im Kampf)!"));
        assertTrue(out.contains("[Jan show] position 6.00 -60.00 0.00"));
    }
}
