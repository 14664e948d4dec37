package ac.grimforge.anticheat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ac.grimforge.anticheat.ForgeCase;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client's injection scan (every 40 client ticks) and its chat alert (on every 60th tick). A
 * finding is never forgotten in a JVM, so this class has one test and counts ticks from the start;
 * it is reported once to each connection.
 */
class InjectionCheckTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { bootClient(); }

    @Test
    void aCheatThreadIsShownReportedOncePerConnectionAndKicked() throws Exception {
        // Ticks 40 and 80 scan and tick 60 alerts, all with nothing found.
        String out = forge.run("join Ina", "join Ole op", "tick 80");
        assertFalse(out.contains("CHEAT") || out.contains("kicked"), "a clean client is left alone");

        // The thread's name alone is what the scan finds. It is a daemon, so it never keeps the
        // JVM running.
        Thread cheat = new Thread(() -> {
            try { Thread.sleep(60_000); } catch (InterruptedException ignored) {}
        }, "WurstClient-Loader");
        cheat.setDaemon(true);
        cheat.start();
        try {
            // tick 120 scans and alerts at once
            out = forge.run("tick 40");
            String found = "Injected Cheat Thread: 'WurstClient-Loader' (java.lang.Thread)";
            assertTrue(out.contains("[Ina] \\n§4§l━"), out);
            assertTrue(out.contains("§c§l[GrimForge AntiCheat] §4⚠ CHEAT ERKANNT! ⚠\\n\\n§fDetails: §e" + found));
            assertTrue(out.contains("[Ina sound] minecraft:entity.wither.death"));
            assertTrue(out.contains("[Ole] §c§l[GrimForge ALARM] §eIna §chat einen injizierten Cheat geladen! §7(" + found + ")"));
            assertTrue(out.contains("[Ina kicked] §c§lGrimForge AntiCheat\\n\\n§fUnerlaubte Client-Injektion erkannt!\\n§e" + found));

            // back again on a new connection: shown and reported to the server again (tick 180 alerts, 181 kicks)
            out = forge.run("tick 59", "join Ina", "tick 2");
            assertTrue(out.contains("CHEAT ERKANNT"), out);
            assertTrue(out.contains("[Ole] §c§l[GrimForge ALARM] §eIna §chat einen injizierten Cheat geladen!"), out);
            assertTrue(out.contains("[Ina kicked]"), out);
            // Only Ole is still online after Ina's kick.
            assertEquals(1, forge.host.server().getPlayerList().getPlayers().size());
        } finally {
            // Interrupting ends the 60 s sleep so the thread does not outlast the test.
            cheat.interrupt();
        }
    }
}
