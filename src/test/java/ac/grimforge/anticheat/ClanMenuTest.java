/*
 * Tests the clan menus through printed menu lines and clicks. It covers creating a clan with a
 * name typed in chat, requests accepted or denied by click, and the members and manage menus.
 * slot() finds a named item's slot in the printed menu output, so tests click by name instead of
 * by fixed position.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The clan menus, clicked: create with a chat name, join, requests, members, manage. */
class ClanMenuTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    /** The slot of the last printed item named (ending in) name in the player's printed menu. */
    static int slot(String out, String player, String name) {
        // Matches lines like "[Rosa menu] 45: minecraft:zombie_head x1 "...Eulen"", capturing the
        // slot number; the name must end the quoted item name.
        Matcher m = Pattern.compile("\\[" + player + " menu\\] (\\d+): \\S+ x1 \"[^\"]*" + name + "\"").matcher(out);
        int slot = -1;
        while (m.find()) slot = Integer.parseInt(m.group(1));
        // A -1 left over means no match, which fails here with the player and name.
        assertTrue(slot >= 0, name + " not in " + player + "'s menu");
        return slot;
    }

    @Test
    void createFromSlot49WithTheNameTypedInChat() {
        // The first attempt is cancelled by typing "abbrechen", after which "hallo" goes to public
        // chat as usual.
        String out = forge.run("join Rosa", "join Sven", "Rosa: /clan", "click Rosa 49", "click Rosa 13", "Rosa: abbrechen", "Rosa: hallo");
        assertTrue(out.contains("[Rosa] §a✔ Icon gewählt: §bZOMBIE"));
        assertTrue(out.contains("[Rosa] §c[Clans] Clan-Erstellung abgebrochen."));
        assertTrue(out.contains("[Sven] <Rosa> §fRosa §8» §fhallo"));
        // Opening /clan again while the name prompt is pending drops the prompt, so the next
        // message is public again.
        out = forge.run("Rosa: /clan", "click Rosa 49", "click Rosa 13", "Rosa: /clan", "Rosa: hallo zusammen");
        assertTrue(out.contains("[Sven] <Rosa> §fRosa §8» §fhallo zusammen"));
        out = forge.run("Rosa: /clan", "click Rosa 49", "click Rosa 13", "Rosa: Eulen");
        assertTrue(out.contains("[Rosa] §a§l[Clans] §fClan §e§lEulen §awurde erfolgreich erstellt!"));
        assertTrue(out.contains("[Rosa menu] 45: minecraft:zombie_head x1 \"§a§lDein Clan: §eEulen\""));
        // The clan name typed in chat is taken by the prompt and never reaches Sven.
        assertFalse(out.contains("[Sven] <Rosa>"));
    }

    @Test
    void joinByClickAndRequestsMenuLeftAcceptsRightDenies() {
        forge.run("join Tina", "join Udo", "join Vito", "Tina: /clan erstellen Baeren", "click Tina 10");
        int clan = slot(forge.run("Udo: /clans"), "Udo", "Baeren");
        // Both Udo and Vito request to join; slot 53 of Tina's clan menu opens the requests list.
        String out = forge.run("click Udo " + clan, "Vito: /clans", "click Vito " + clan, "Tina: /clan", "click Tina 53");
        assertTrue(out.contains("[Udo] §a[Clans] Anfrage an Clan §e§lBaeren §fgesendet!"));
        // A right click on Udo's entry denies the request.
        out = forge.run("click Tina " + slot(out, "Tina", "Udo") + " right");
        assertTrue(out.contains("[Tina] §e[Clans] Anfrage wurde abgelehnt."));
        // A plain click on Vito's entry accepts it; the denied Udo is still clanless.
        out = forge.run("click Tina " + slot(out, "Tina", "Vito"), "Udo: /clan info");
        assertTrue(out.contains("[Vito] §a§l[Clans] §fDu wurdest in den Clan §e§lBaeren §aaufgenommen!"));
        assertTrue(out.contains("[Udo] §c[Clans] Du bist in keinem Clan!"));
    }

    @Test
    void shiftClickingOwnItemsWhileTheMenuIsOpenKeepsThem() {
        // Slot 81 is past the 54 chest slots plus 27 main inventory slots (54 + 27 = 81), the
        // first hotbar slot, so the shift-click hits Zora's own dirt, which must stay in inventory
        // slot 0.
        String out = forge.run("join Zora", "give Zora minecraft:dirt 5", "Zora: /clans", "click Zora 81 shift", "Zora: /clans", "show Zora");
        assertTrue(out.contains("[Zora show] inventory 0: minecraft:dirt x5"));
    }

    @Test
    void membersAndManageMenuToggleOfficerKickAndHandOver() {
        int clan = slot(forge.run("join Wim", "join Xaver", "join Yara", "Wim: /clan erstellen Luchse", "click Wim 10",
                "Xaver: /clans"), "Xaver", "Luchse");
        String members = forge.run("click Xaver " + clan, "Yara: /clans", "click Yara " + clan,
                "Wim: /clan annehmen Xaver", "Wim: /clan annehmen Yara", "Wim: /clan", "click Wim 52");
        assertTrue(members.contains("[Wim menu] §6§l✦ CLAN MITGLIEDER ✦"));
        // Clicking Xaver opens his manage menu, and slot 11 there makes him co-leader.
        String out = forge.run("click Wim " + slot(members, "Wim", "Xaver"), "click Wim 11");
        assertTrue(out.contains("[Wim menu] §6§l✦ VERWALTE: Xaver ✦"));
        assertTrue(out.contains("[Wim] §a[Clans] §fDer Spieler §eXaver §fist nun §a§lCo-Leiter§f (kann Anfragen annehmen/ablehnen)!"));
        // The same button now offers to take the status away.
        assertTrue(out.contains("[Wim menu] 11: minecraft:golden_helmet x1 \"§e§l[⭐ Co-Leiter Status entziehen]\""));
        // Yara's slot comes from the earlier members printout, so this counts on the members menu
        // showing the same layout after the click on slot 18; slot 15 then removes Yara.
        out = forge.run("click Wim 18", "click Wim " + slot(members, "Wim", "Yara"), "click Wim 15");
        assertTrue(out.contains("[Yara] §c[Clans] Du wurdest aus dem Clan Luchse entfernt."));
        // Slot 13 of Xaver's manage menu hands the clan over to him.
        out = forge.run("click Wim " + slot(out, "Wim", "Xaver"), "click Wim 13", "Xaver: /clan info");
        assertTrue(out.contains("[Xaver] §6§l[Clans] §a§lGlückwunsch! Du bist nun der neue Clan-Leiter von Luchse!"));
        // After the handover Xaver carries the leader crown and Wim the star.
        assertTrue(out.contains("x1 \"§e§l⭐ Wim\"") && out.contains("x1 \"§6§l👑 Xaver\""));
        assertTrue(out.contains("[Xaver] §fLeiter: §6Xaver"));
    }
}
