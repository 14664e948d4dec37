package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /clan and its subcommands, /clans; grimforge_clans.json. */
class ClanCommandTest extends ForgeCase {
    /** A clans file cut off mid-write, as an earlier crash leaves it. */
    static final String CUT_OFF = "[{\"id\": \"c0\", \"name\": \"Alte\", \"tag\": \"ALT\", \"members\": [";

    @BeforeAll
    static void up() throws Exception { boot("grimforge_clans.json", CUT_OFF); }

    @Test
    void anUnreadableClansFileIsKeptBesideTheNewOne() throws Exception {
        // /clan erstellen opens the icon menu, and the clan exists only after an icon slot is
        // clicked.
        forge.run("join Uwe", "Uwe: /clan erstellen Otter", "click Uwe 10");
        assertTrue(Files.readString(dir.resolve("config/grimforge/grimforge_clans.json")).contains("\"name\": \"Otter\""));
        // The unreadable file is kept byte for byte as .broken beside the newly written one.
        assertTrue(Files.readString(dir.resolve("config/grimforge/grimforge_clans.json.broken")).equals(CUT_OFF));
    }

    @Test
    void createRequestsAcceptDenyInfoKickAndLeave() throws Exception {
        Path file = dir.resolve("config/grimforge/grimforge_clans.json");
        String out = forge.run("join Lea", "join Mia", "join Nils", "join Ole", "Lea: /clan", "Lea: /clan erstellen Falken");
        assertTrue(out.contains("[Lea menu] §6§l✦ CLAN ÜBERSICHT ✦"));
        assertTrue(out.contains("[Lea menu] §6§l✦ WÄHLE DEIN CLAN-ICON ✦"));
        // Slot 12 is the creeper head, as the saved iconHead CREEPER shows.
        out = forge.run("click Lea 12", "Mia: /clans");
        assertTrue(out.contains("[Lea] §a§l[Clans] §fClan §e§lFalken §awurde erfolgreich erstellt!"));
        assertTrue(out.contains(": minecraft:creeper_head x1 \"§6§lClan: §e§lFalken\""));
        // The slot is looked up by name because this server is shared with the other tests, whose
        // clans shift the list.
        int clan = ClanMenuTest.slot(out, "Mia", "Falken");
        // Nils applies through /clan gui, which lists the clans at the same slot as /clans.
        out = forge.run("click Mia " + clan, "Nils: /clan gui", "click Nils " + clan, "Ole: /clans", "click Ole " + clan, "Lea: /clan anfragen");
        assertTrue(out.contains("[Lea] §6§l[Clans] §eNils §fmöchte deinem Clan §eFalken §fbeitreten!"));
        assertTrue(out.contains("[Lea menu] 2: minecraft:player_head x1 \"§e§lAnfrage von: §b§lOle\""));
        // Pending requests are saved to the file with the applicant's name.
        assertTrue(Files.readString(file).contains("\"applicantName\": \"Ole\""));
        // "ole" in lower case still accepts Ole. That leaves Lea, Mia and Ole as the three
        // members.
        out = forge.run("Lea: /clan annehmen Mia", "Lea: /clan ablehnen Nils", "Lea: /clan annehmen ole", "Lea: /clan info");
        assertTrue(out.contains("[Mia] §a§l[Clans] §fDu wurdest in den Clan §e§lFalken §aaufgenommen!"));
        assertTrue(out.contains("[Lea] §e[Clans] Anfrage wurde abgelehnt."));
        assertTrue(out.contains("[Lea] §fLeiter: §6Lea"));
        assertTrue(out.contains("[Lea] §fMitglieder (3): "));
        assertTrue(out.contains("[Lea] §fOffene Anfragen: §e0"));
        out = forge.run("Lea: /clan kick Ole", "Mia: /clan verlassen", "Mia: /clan info");
        assertTrue(out.contains("[Ole] §c[Clans] Du wurdest aus dem Clan Falken entfernt."));
        assertTrue(out.contains("[Mia] §a[Clans] Du hast den Clan §eFalken §averlassen."));
        assertTrue(out.contains("[Mia] §c[Clans] Du bist in keinem Clan!"));
        String saved = Files.readString(file);
        assertTrue(saved.contains("\"name\": \"Falken\"") && saved.contains("\"iconHead\": \"CREEPER\""));
        // After the kick and the leave, neither name is left anywhere in the file.
        assertFalse(saved.contains("\"Mia\"") || saved.contains("\"Ole\""));
    }

    @Test
    void anApplicantWhoJoinedAnotherClanIsNotAcceptedAgain() {
        String out = forge.run("join Rita", "join Sven", "join Tara", "Rita: /clan erstellen Woelfe", "click Rita 12",
                "Sven: /clan erstellen Baeren", "click Sven 11", "Tara: /clans");
        out = forge.run("click Tara " + ClanMenuTest.slot(out, "Tara", "Woelfe"), "Tara: /clans");
        // Rita accepts first, so Tara's request at Baeren is now stale.
        forge.run("click Tara " + ClanMenuTest.slot(out, "Tara", "Baeren"), "Rita: /clan annehmen Tara");
        out = forge.run("Sven: /clan annehmen Tara", "Sven: /clan info", "Tara: /clan info");
        assertTrue(out.contains("[Sven] §c[Clans] §eTara §cist bereits in einem Clan!"));
        // The stale request is refused and also dropped, leaving zero open.
        assertTrue(out.contains("[Sven] §fMitglieder (1): §bSven") && out.contains("[Sven] §fOffene Anfragen: §e0"));
        assertTrue(out.contains("[Tara] §fName: §e§lWoelfe"));
    }

    @Test
    void badNamesTakenNameAndKickingTheLeaderAreRefused() {
        // AB has 2 characters and SiebzehnZeichen17 has 17, both outside 3 to 16. "adler" clashes
        // with Adler.
        String out = forge.run("join Pia", "join Quirin", "Pia: /clan erstellen AB", "click Pia 10",
                "Pia: /clan erstellen SiebzehnZeichen17", "click Pia 10", "Pia: /clan erstellen Adler", "click Pia 10",
                "Quirin: /clan erstellen adler", "click Quirin 10", "Pia: /clan kick Pia");
        // split with -1 yields one piece more than the matches, so 3 pieces means exactly two
        // refusals.
        assertTrue(out.split("Der Clan-Name muss zwischen 3 und 16 Zeichen lang sein!", -1).length == 3);
        assertTrue(out.contains("[Pia] §a§l[Clans] §fClan §e§lAdler §awurde erfolgreich erstellt!"));
        // Clan names clash regardless of case.
        assertTrue(out.contains("[Quirin] §c[Clans] Ein Clan mit dem Namen '§eadler§c' existiert bereits!"));
        assertTrue(out.contains("[Pia] §c[Clans] Der Clan-Leiter kann nicht gekickt werden!"));
    }
}
