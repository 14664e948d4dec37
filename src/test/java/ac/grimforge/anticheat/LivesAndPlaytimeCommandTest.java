/*
 * Tests the lives and playtime commands and their aliases. Each test counts how often an exact
 * reply appears, so every alias must print the same line as its command. From the console, the
 * commands print the standard error that a player is required.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /lives, /leben, /spielzeit, /playtime: a player's own lives and remaining time. */
class LivesAndPlaytimeCommandTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
     * match count: "a x a" split on "a" gives three pieces and so two matches. Pattern.quote makes
     * brackets and other regex characters match literally.
     */
    static int count(String out, String line) { return out.split(Pattern.quote(line), -1).length - 1; }

    @Test
    void ownLivesAndRemainingTime() {
        String out = forge.run("join Lars", "join Maja op", "Maja: /setlives Lars 2", "Lars: /lives", "Lars: /leben",
                "Lars: /spielzeit", "Lars: /playtime");
        assertEquals(2, count(out, "[Lars] §a[Hero Attack] §fDeine aktuellen Leben: §b2/3 §a❤"));
        assertEquals(2, count(out, "[Lars] §6§l━━━━━━━━━━━━━ §e§lDEINE SPIELZEIT §6§l━━━━━━━━━━━━━\\n§fVerbleibende Spielzeit heute: §b"));
    }

    @Test
    void fromTheConsoleEitherNeedsAPlayer() {
        // Neither command has a player to read from here, so each prints the error once.
        String out = forge.run("console: lives", "console: spielzeit");
        assertEquals(2, count(out, "[console] A player is required to run this command here"));
    }
}
