/*
 * Checks `/rank` and `/rang` end to end: creating and editing a rank, listing it, deleting it,
 * reloading from `grimforge_ranks.json`, and assigning ranks to online and offline players. Each
 * step is checked in the chat output, in the tab name, in the scoreboard team, or in the rank file
 * on disk. The last test feeds in a rank file that does not parse and checks that it is kept
 * aside.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /rank and /rang: ranks made, edited, deleted, listed, reloaded, and set on online and offline players. */
class RankCommandTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void createEditListDeleteAndReload() throws Exception {
        run("join Ada op");
        // `create` takes ID, display name, quoted prefix, quoted colour and priority. The prefix
        // edit is unquoted and carries a trailing space. Each `edit` changes one field of VIP2.
        String out = run("Ada: /rank create VIP2 Vip \"&6[VIP] \" \"&6\" 50", "Ada: /rank edit VIP2 prefix &c[V2] ",
                "Ada: /rank edit VIP2 color \"&c\"", "Ada: /rank edit VIP2 name VipZwei", "Ada: /rank edit VIP2 priority 44",
                "Ada: /rang list");
        // The creation line shows the values as created (prefix `[VIP] `, priority 50). The list
        // line (344) shows the edits, with prefix `[V2] `, name VipZwei and priority 44.
        assertTrue(out.contains("[Ada] §a[GrimForge] Rang §e§lVIP2 §awurde erstellt: §6[VIP] §6Vip §7(Prio: 50)"));
        assertTrue(out.contains("[Ada] §7• ID: §e§lVIP2 §7| Display: §cVipZwei §7| Prefix: §c[V2] §7| Prio: §b44"));
        // The edited display name is saved to the rank file at once.
        assertTrue(Files.readString(dir.resolve("config/grimforge/grimforge_ranks.json")).contains("\"displayName\": \"VipZwei\""));
        assertTrue(run("Ada: /rank edit NOPE name x").contains("[Ada] §c[GrimForge] Rang '§eNOPE§c' wurde nicht gefunden!"));
        assertTrue(run("Ada: /rank delete SPIELER").contains("§c[GrimForge] Rang '§eSPIELER§c' konnte nicht gelöscht werden"));
        assertTrue(run("Ada: /rank delete VIP2").contains("[Ada] §a[GrimForge] Rang '§eVIP2§a' wurde gelöscht!"));
        assertTrue(run("Ada: /rank reload").contains("§a[GrimForge] Ränge aus grimforge_ranks.json neu geladen"));
        // After the reload, VIP2 is missing from the list, which shows that the delete was saved
        // to the file.
        assertFalse(run("Ada: /rank list").contains("VIP2"));
    }

    @Test
    void setOnlineChangesTeamAndTabOfflineWaitsForLogin() {
        run("join Bea op", "join Cid", "join Dan", "quit Dan");
        String out = run("Bea: /rank set Cid MOD", "show Cid");
        // A rank change for an online player sends him a banner message at once.
        assertTrue(out.contains("[Cid] \\n§9§l━"), out);
        assertTrue(out.contains("[Cid show] tabname §2§l[Mod] §aCid"));
        assertEquals("gf_20_mod", forge.host.server().getScoreboard().getPlayersTeam("Cid").getName());
        // `/rang Dan ADMIN` leaves out `set`. Because Dan is offline, the rank is stored and takes
        // effect at his next login.
        out = run("Bea: /rang Dan ADMIN", "join Dan", "show Dan");
        assertTrue(out.contains("§eDan §7(offline) §fwurde der Rang §c§l[Admin] Admin §fzugewiesen! Wird beim nächsten Login aktiv."));
        assertTrue(out.contains("[Dan show] tabname §c§l[Admin] §cDan"));
        // `remove` drops Cid back to a tab name without a prefix.
        assertTrue(run("Bea: /rank Cid remove", "show Cid").contains("[Cid show] tabname §7Cid"));
    }

    /** A rank file that does not parse is kept as .broken, so the next save does not destroy what it held. */
    @Test
    void unreadableRankFileIsKeptAside() throws Exception {
        // The JSON lacks its closing braces, so it cannot be parsed.
        String broken = "{\"customRanks\": {\"LEGENDE\": {\"displayName\": \"Legende\", \"priority\": 95}";
        Files.writeString(dir.resolve("config/grimforge/grimforge_ranks.json"), broken);
        // The reload reads the broken file, and the later `/rank set` would save ranks over it.
        String out = run("join Eli op", "join Fin", "Eli: /rank reload", "Eli: /rank set Fin MOD");
        java.nio.file.Path kept = dir.resolve("config/grimforge/grimforge_ranks.json.broken");
        // The `.broken` copy must hold exactly the broken text.
        assertTrue(Files.exists(kept) && Files.readString(kept).equals(broken), out);
        assertTrue(out.contains("[Eli] §c[GrimForge] grimforge_ranks.json ist fehlerhaft"), out);
    }
}
