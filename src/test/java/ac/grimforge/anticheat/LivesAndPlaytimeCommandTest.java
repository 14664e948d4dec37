package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /lives, /leben, /spielzeit, /playtime: a player's own lives and remaining time. */
class LivesAndPlaytimeCommandTest {
    @TempDir
    static Path dir;
    static ForgeHost forge;

    @BeforeAll
    static void start() throws Exception { forge = new ForgeHost(dir, false); }

    @AfterAll
    static void stop() { forge.close(); }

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
        String out = forge.run("console: lives", "console: spielzeit");
        assertEquals(2, count(out, "[console] A player is required to run this command here"));
    }
}
