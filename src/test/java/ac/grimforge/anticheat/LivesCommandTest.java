/*
 * Tests the admin lives commands on one server. Setting lives sends a sync packet and redraws the
 * hearts in the tab name, and adding stores the new count under the player's UUID in
 * grimforge_helden_lives.json. A player at zero lives is kicked on rejoin until revived. Changes
 * and lifesaver gifts are logged to the webhook, and unknown names are refused.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /setlives, /addlives, /revive, /wiederbeleben, /givelifesaver: stored, synced, tab name, bans lifted, logged. */
class LivesCommandTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void setAddGiveAndRevive() throws Exception {
        run("join Sam op", "join Tia", "join Udo");
        String out = run("Sam: /setlives Tia 1", "show Tia");
        // One lit heart and two grey ones mean 1 of 3 lives.
        assertTrue(out.contains("[Tia packet] LivesSyncPacket") && out.contains("[Tia show] tabname §7Tia  §b❤ §8❤ §8❤"));
        assertTrue(run("Sam: /addlives Tia 1").contains("[Tia] §a[Hero Attack] §fDu hast §b+1 Leben §ferhalten! (Jetzt: §b2/3§f)"));
        String uuid = forge.host.player("Tia").getStringUUID();
        // The lives file maps the UUID string to the count, here 2 after setting 1 and adding 1.
        assertTrue(Files.readString(dir.resolve("config/grimforge/grimforge_helden_lives.json")).contains("\"" + uuid + "\": 2"));
        assertTrue(run("Sam: /givelifesaver Tia", "show Tia").contains("[Tia show] inventory 0: grimforge:lifesaver x1"));
        // Udo at zero lives is kicked when he rejoins; after /revive the next join works and shows
        // three full hearts.
        out = run("Sam: /setlives Udo 0", "quit Udo", "join Udo", "Sam: /revive Udo", "join Udo", "show Udo");
        assertTrue(out.contains("[Udo kicked] §c[Hero Attack]\\n\\n§fDu hast alle Herzen verloren"));
        assertTrue(out.contains("[Sam] §6§l[Hero Attack] §a§lUdo §fwurde von einem Admin wiederbelebt und hat wieder §b3 Leben§f!"));
        assertTrue(out.contains("[Udo show] tabname §7Udo  §b❤ §b❤ §b❤"));
        assertTrue(run("Sam: /wiederbeleben Tia").contains("[Tia] §a[Hero Attack] §fDeine Leben wurden auf §b3/3 §fgesetzt!"));
        assertTrue(webhookGot("\"value\":\"/setlives (Offline)\"") && webhookGot("\"value\":\"/givelifesaver\""));
        // A name never seen by the server is not in the lives data and is refused.
        assertTrue(run("Sam: /setlives Geist 2").contains("[Sam] §c[Hero Attack] Spieler 'Geist' wurde nicht in der Datenbank gefunden!"));
    }

    @Test
    void reviveOfAnUnknownNameTellsNobody() {
        run("join Vera op", "join Wim");
        String out = run("Vera: /revive Niemand");
        assertTrue(out.contains("[Vera] §c[Hero Attack] Spieler 'Niemand' wurde nicht in der Datenbank gefunden!"));
        // No revive message appears at all, to Vera or to Wim.
        assertTrue(!out.contains("wiederbelebt"), out);
    }
}
