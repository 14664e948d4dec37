/*
 * Boots the mod once and checks the start-up side effects, namely the rank file and the first
 * webhook body, then the join welcome, `/rank list` for an operator, teleport, and the tab name
 * with three hearts.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod starts under the stand-in dedicated server: setup, commands, joins. */
class ModStartTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void modStartsPlayersJoinAndRankListRuns() throws Exception {
        // The rank file exists before any command runs, so setup writes it.
        assertTrue(Files.exists(dir.resolve("config/grimforge/grimforge_ranks.json")));
        assertTrue(forge.webhookBodies(1).get(0).contains("GrimForge Befehlsübersicht"));
        // Bob runs `/rank list` too, but only Alice's listing line is asserted.
        String out = forge.run("join Alice op", "join Bob", "Alice: /rank list", "Bob: /rank list", "tp Bob 5 -60 7", "show Bob");
        assertTrue(out.contains("[Bob] §6Willkommen in §eHero Attack§6!"));
        assertTrue(out.contains("[Alice] §7• ID: §e§lSPIELER §7| Display: §fSpieler"));
        assertTrue(out.contains("[Bob show] position 5.00 -60.00 7.00 minecraft:overworld"));
        assertTrue(out.contains("[Bob show] tabname §7Bob  §b❤ §b❤ §b❤"));
    }
}
