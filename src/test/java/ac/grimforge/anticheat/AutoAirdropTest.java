/*
 * Checks that the automatic airdrop lands after exactly 1200 ticks on a normal world. It also
 * checks that the player gets the event compass and that the drop's height is saved to the airdrop
 * file.
 */
package ac.grimforge.anticheat;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** AirdropManager's own drop: every 1200 ticks once the hour has passed, on a surface between 60 and 120. */
class AutoAirdropTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception {
        Files.createDirectories(dir);
        // Written before boot so the world is generated as a normal world; the colon is escaped as
        // the properties format requires.
        Files.writeString(dir.resolve("server.properties"), "level-type=minecraft\\:normal\n");
        boot();
    }

    @Test
    void dropLandsOnItsOwnAfter1200Ticks() throws Exception {
        run("join Ida");
        hasNot(run("tick 1199"), "[AIRDROP]");
        // The 1200th tick is the first that brings the drop; the 1199 before it brought none.
        has(run("tick", "show Ida"), "[Ida] §6§l[AIRDROP] §fEin Supply Drop ist gelandet!", "[Ida show] inventory 0: grimforge:event_compass");
        has(Files.readString(dir.resolve("config/grimforge/grimforge_airdrops.json")), "\"y\": 64");
    }
}
