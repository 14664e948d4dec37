/*
 * Types the plugin's commands through a Bukkit host and checks its chat, menu and `show` lines,
 * and the YAML files it writes under `plugins/GrimForge`. Each test starts a fresh host in its own
 * temporary directory. Alice joins as an operator and Bob as a plain player, so most tests
 * contrast the answer for each of them.
 */
package ac.grimforge.anticheat.bukkit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plugin's commands, typed through the stand-in Bukkit server's console. */
class BukkitCommandsTest {
    /**
     * JUnit makes a new temporary directory for each test, so the saved YAML files start empty
     * every time.
     */
    @TempDir
    Path dir;
    BukkitHost host;

    @BeforeEach
    void start() throws Exception {
        host = new BukkitHost(dir);
        host.run("join Alice op", "join Bob");
    }

    @AfterEach
    void stop() {
        // Closes the host after each test, before the next one builds its own.
        host.close();
    }

    @Test
    void pluginStartsWithBannerAndRanks() {
        assertTrue(host.log().contains("GrimForge & Helden 2 - Vollstaendiges Plugin!"));
        assertTrue(host.log().contains("5 Ränge aus config.yml geladen!"));
    }

    @Test
    void rankListAssignAndReload() {
        // Bob is not an operator and is refused.
        assertTrue(host.run("Bob: /rank list").contains("[Bob] §cDazu hast du keine Rechte!"));
        assertTrue(host.run("Alice: /rang list").contains("§7• §eMOD §7| Prefix: §2§l[Mod] "));
        // The rank is given as lowercase `mod` and is shown as MOD, so the lookup ignores case.
        String out = host.run("Alice: /rank Bob mod", "show Bob");
        assertTrue(out.contains("[Alice] §a[GrimForge] §fDem Spieler §eBob §fwurde der Rang §2§l[Mod] MOD §fzugewiesen!"));
        assertTrue(out.contains("[Bob] §a[GrimForge] §fDein Rang wurde auf §2§l[Mod] MOD §fgeändert!"));
        assertTrue(out.contains("tab §2§l[Mod] §aBob §9❤"));
        // Carl never joined, so he counts as offline.
        assertTrue(host.run("Alice: /rank Carl MOD").contains("§cSpieler ist aktuell offline."));
        // Without a rank argument the command only prints its usage.
        assertTrue(host.run("Alice: /rank Bob").contains("§eBenutzung: §f/rank <Spieler> <Rang>"));
        assertTrue(host.run("Alice: /rank reload").contains("§a[GrimForge] Ränge aus config.yml neu geladen!"));
    }

    @Test
    void livesSetAndRevive() throws Exception {
        assertTrue(host.run("Bob: /leben Alice").contains("[Bob] §6§l[Hero Attack] §fLeben von §eBob§f: §9❤❤❤ §7(3/3)"));
        String out = host.run("Alice: /setlives Bob 1", "Alice: /lives Bob");
        assertTrue(out.contains("[Bob packet] grimforge:main 3 0 0 0 1"));
        assertTrue(out.contains("Leben von §eBob§f: §9❤§7❤❤ §7(1/3)"));
        // The new value is written to `lives.yml` at once.
        assertTrue(Files.readString(dir.resolve("plugins/GrimForge/lives.yml")).contains(": 1"));
        // A count that is not a number gets the usage line, with its range of 1 to 3.
        assertTrue(host.run("Alice: /setlives Bob viele").contains("§eBenutzung: §f/setlives <Spieler> <1-3>"));
        assertTrue(host.run("Alice: /setlives Zora 2").contains("§cSpieler nicht gefunden."));
        // `/revive` restores the full three lives.
        out = host.run("Alice: /revive Bob", "Alice: /lives Bob");
        assertTrue(out.contains("[Bob] §a§l[Hero Attack] §fDu wurdest von einem Admin wiederbelebt!"));
        assertTrue(out.contains("(3/3)"));
    }

    @Test
    void combatStatusAndTest() {
        // A player of its own: the manager's tags are static and outlive an earlier test's server in this JVM.
        assertTrue(host.run("join Cora", "Cora: /combat").contains("§fStatus: §aNicht im Kampf"));
        // After `/combattest test` and 10 ticks, the action bar shows 15 seconds left in combat.
        String out = host.run("Cora: /combattest test", "Cora: /combat", "tick 10");
        assertTrue(out.contains("§aCombat-Test aktiviert!"));
        assertTrue(out.contains("§fStatus: §c§lIM KAMPF"));
        assertTrue(out.contains("[Cora actionbar] §c§l⚔ IM KAMPF: §e15s"));
    }

    @Test
    void safezoneCommands() throws Exception {
        assertTrue(host.run("Alice: /safezone").contains("§e/safezone create <Name> [Radius]"));
        // A radius that is not a number gets the usage line, and no zone is made.
        assertTrue(host.run("Alice: /safezone create Arena weit").contains("§eBenutzung: §f/safezone create <Name> [Radius]"));
        assertTrue(host.run("tp Alice 200 64 200", "Alice: /safezone create Arena 10").contains("§b10.0m §aerstellt!"));
        String list = host.run("Alice: /safezone list");
        // The Spawn zone of radius 50 exists from the start, next to the new Arena.
        assertTrue(list.contains("§eSpawn §7(Radius: §b50.0m") && list.contains("§eArena §7(Radius: §b10.0m"));
        assertTrue(Files.readString(dir.resolve("plugins/GrimForge/safezones.yml")).contains("name: Arena"));
        // `arena` in lowercase finds Arena, so zone names are matched without regard to case.
        assertTrue(host.run("tp Alice 0 64 0", "Alice: /safezone tp arena", "show Alice").contains("[Alice show] world 200.0 64.0 200.0"));
        assertTrue(host.run("Alice: /safezone tp Nirgends").contains("§c[SafeZone] Zone nicht gefunden."));
        assertTrue(host.run("Alice: /safezone delete Arena").contains("Zone §eArena §agelöscht."));
        // A second delete of the same zone finds nothing.
        assertTrue(host.run("Alice: /safezone delete Arena").contains("§c[SafeZone] Zone nicht gefunden."));
    }

    @Test
    void playtimeStatusToggleReset() {
        // A new player starts with 5h 0m 0s of playtime.
        assertTrue(host.run("Bob: /spielzeit").contains("§fVerbleibend heute: §b5h 0m 0s"));
        // Bob is not an operator, so `toggle` only shows his status and does not change the limit.
        assertTrue(host.run("Bob: /playtime toggle").contains("§fVerbleibend heute"));
        assertTrue(host.run("Alice: /playtime toggle").contains("§fSpielzeit-Limit: §cDEAKTIVIERT"));
        assertTrue(host.run("Bob: /playtime").contains("§fStatus: §cDeaktiviert"));
        assertTrue(host.run("Alice: /playtime reset Bob").contains("Spielzeit für §eBob §azurückgesetzt!"));
    }

    @Test
    void duelRequestAndAccept() {
        assertTrue(host.run("Bob: /duel").contains("§eBenutzung: §f/duel <Spieler>"));
        // A duel against oneself is answered as if the player were not found.
        assertTrue(host.run("Bob: /duell Bob").contains("[Bob] §cSpieler nicht gefunden."));
        assertTrue(host.run("Alice: /duel accept Bob").contains("Keine offene Duellanfrage"));
        String out = host.run("Bob: /duel Alice", "Alice: /duel accept Bob");
        assertTrue(out.contains("[Alice] §6§l[Duell] §eBob §ffordert dich zu einem Duell heraus!"));
        assertTrue(out.contains("[Bob] §a§l[Duell] §fDuell mit §eAlice §fgestartet! Kämpfe!"));
    }

    @Test
    void vanishInvseeReportCalladmin() {
        String out = host.run("Alice: /v", "show Bob");
        assertTrue(out.contains("§a§l[Vanish] §fDu bist nun §7unsichtbar"));
        assertTrue(out.contains("[Bob show] cannot see Alice"));
        assertTrue(host.run("Alice: /vanish", "show Bob").contains("§asichtbar"));
        // The inventory view lists Bob's 3 diamonds in slot 0.
        assertTrue(host.run("give Bob diamond 3", "Alice: /invsee Bob").contains("[Alice menu] 0: 3 DIAMOND"));
        // A report without a reason gets the usage line.
        assertTrue(host.run("Bob: /report Alice").contains("§eBenutzung: §f/report <Spieler> <Grund>"));
        assertTrue(host.run("Bob: /report Alice fliegt").contains("§fDein Report gegen §eAlice §fwurde"));
        out = host.run("Bob: /admin Hilfe bitte");
        assertTrue(out.contains("[Alice] §c§l[Admin-Hilfe] §eBob §8» §fHilfe bitte"));
        assertTrue(out.contains("[Bob] §a[Hilfe] Deine Nachricht wurde an alle Admins gesendet."));
        // The help message goes to the operator Alice. Bob, who sent it, gets only the
        // confirmation.
        assertFalse(out.contains("[Bob] §c§l[Admin-Hilfe]"));
    }

    @Test
    void heldenItemsLandInTheInventory() {
        // Alice's three items land in slots 0, 1 and 2 in the order of the commands. Bob is not an
        // operator and gets nothing, so no inventory line shows for him.
        String out = host.run("Alice: /lifesaver", "Alice: /amulet", "Alice: /eventcompass", "Bob: /lifesaver", "show Alice", "show Bob");
        assertTrue(out.contains("[Alice show] inventory 0: 1 HEART_OF_THE_SEA \"§bSeelenamulett (Lifesaver)\""));
        assertTrue(out.contains("[Alice show] inventory 1: 1 AMETHYST_SHARD \"§6§lHelden-Amulett\""));
        assertTrue(out.contains("[Alice show] inventory 2: 1 COMPASS \"Event Compass\""));
        assertFalse(out.contains("[Bob show] inventory"));
    }

    @Test
    void eventCommandAnswers() {
        // `/event start` answers that no event is active.
        assertTrue(host.run("Alice: /event start").contains("[Alice] §c[Hero Attack] §fKein Event aktiv!"));
    }

    @Test
    void clanMenuAndRequests() {
        String out = host.run("Bob: /clans");
        assertTrue(out.contains("[Bob menu] §6§l✦ CLAN ÜBERSICHT ✦"));
        assertTrue(out.contains("[Bob menu] 49: 1 NETHER_STAR \"§a§l[+ Clan erstellen]\""));
        // Bob leads no clan, so he cannot view join requests.
        assertTrue(host.run("Bob: /clan anfragen").contains("§c[Clans] Nur der Clan-Leiter kann Anfragen einsehen!"));
    }

    @Test
    void clanMenuOpensOnlyForMessageType6() {
        assertFalse(host.run("send Bob grimforge:main 1 0").contains("[Bob menu]"));
        assertTrue(host.run("send Bob grimforge:main 6").contains("[Bob menu] §6§l✦ CLAN ÜBERSICHT ✦"));
    }

    @Test
    void carriedLifesaverSavesTheLifeAndCompassAnswers() {
        // Alice carries the lifesaver from `/lifesaver` when Bob kills her. It saves the life, so
        // she keeps 3/3, and slot 0 then holds the broken lifesaver.
        String out = host.run("tp Alice 300 64 300", "tp Bob 301 64 300", "Alice: /lifesaver", "kill Alice by Bob", "Alice: /lives", "show Alice");
        assertTrue(out.contains("§a§l✔ Dein Seelenamulett (Lifesaver) hat dein Helden-Herz gerettet!"));
        assertTrue(out.contains("(3/3)"));
        assertTrue(out.contains("inventory 0: 1 HEART_OF_THE_SEA \"Broken Lifesaver\""));
        // The second death finds only the broken lifesaver and costs a life, which leaves 2/3.
        assertTrue(host.run("tp Alice 300 64 300", "kill Alice by Bob", "Alice: /lives").contains("(2/3)"));
        // Using the compass while no event runs gets the same "no event active" answer.
        assertTrue(host.run("Alice: /eventcompass", "use Alice").contains("§c[Hero Attack] §fKein Event aktiv!"));
    }
}
