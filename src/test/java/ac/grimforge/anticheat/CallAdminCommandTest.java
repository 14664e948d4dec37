/*
 * Tests /calladmin. A player's call is broadcast, and only ops get the location line with buttons.
 * The report goes to the webhook, and the caller's UUID is written to the cooldown file. A second
 * call in the same hour is refused and reaches nobody else.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /calladmin: broadcast, location and buttons for ops, the report webhook, an hourly cooldown kept on file. */
class CallAdminCommandTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void callReachesOpsAndWebhookOncePerHour() throws Exception {
        run("join Ola op", "join Pia", "tp Pia 10 -60 20");
        String out = run("Pia: /calladmin Hacker bei mir");
        assertTrue(out.contains("[Pia] \\n§c§l[HILFE] §e§lPia §fhat einen §c§lAdmin §fgerufen! §7(Grund: §fHacker bei mir§7)"));
        assertTrue(out.contains("[Ola]   §7Ort: §boverworld (10, -60, 20)  §a§l[ZU IHM TELEPORTIEREN]  §e§l[INVENTAR]"));
        // The caller sees the headline but not the location line meant for ops.
        assertFalse(out.contains("[Pia]   §7Ort"));
        assertTrue(webhookGot("\"description\":\"Grund: Hacker bei mir\""));
        String uuid = forge.host.player("Pia").getStringUUID();
        // The cooldown is stored on disk under the caller's UUID.
        assertTrue(Files.readString(dir.resolve("config/grimforge/grimforge_calladmin.json")).contains(uuid));
        out = run("Pia: /calladmin nochmal");
        assertTrue(out.contains("[Pia] §c§l✖ Du kannst /calladmin nur 1x pro Stunde nutzen!"));
        // The refused call sends nothing to the op.
        assertFalse(out.contains("[Ola]"));
    }
}
