package ac.grimforge.anticheat.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.UUID;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plugin's jobs that events start: joins, chat, deaths, hits, moves, menu clicks, timers. */
class BukkitEventsTest {
    @TempDir
    Path dir;

    static String uuid(String name) {
        // This is the name-based UUID of "OfflinePlayer:" + name, which the test uses as the key
        // in playtime.yml.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()).toString();
    }

    @Test
    void joinWelcomesSyncsLivesAndKicksTheEliminated() throws Exception {
        // The try closes the server even when an assert fails.
        try (BukkitHost host = new BukkitHost(dir)) {
            String out = host.run("join Jana op", "show Jana");
            assertTrue(out.contains("[Jana] §6§l[Hero Attack] §aWillkommen auf dem Server!"));
            assertTrue(out.contains("tab §c§l[Admin] §cJana §9❤❤❤"));
            assertTrue(out.contains("[Jana packet] grimforge:main 3 0 0 0 3"));
            // Lives are sent again within 20 ticks, not only on join.
            assertTrue(host.run("tick 20").contains("[Jana packet] grimforge:main 3 0 0 0 3"));
            host.run("join Jonas", "Jana: /setlives Jonas 0", "quit Jonas");
            // A player with 0 lives is kicked on rejoin. The output holds line breaks as backslash
            // and n, hence "\\n".
            assertTrue(host.run("join Jonas").contains("[Jonas kicked] §c§l[Hero Attack]\\n\\n§fDu hast alle 3 Leben verloren"));
            // An op with 0 lives is not kicked.
            assertFalse(host.run("Jana: /setlives Jana 0", "quit Jana", "join Jana op").contains("[Jana kicked]"));
        }
    }

    @Test
    void chatCarriesRankAndKeepsPercent() throws Exception {
        try (BukkitHost host = new BukkitHost(dir)) {
            String out = host.run("join Chris op", "join Cleo", "Cleo: 100% sicher");
            // Cleo has no rank, so there is no prefix. The % must reach others exactly as typed.
            assertTrue(out.contains("[Chris] §fCleo §8» §f100% sicher"));
            assertTrue(host.run("Chris: hallo").contains("[Cleo] §c§l[Admin] §cChris §8» §fhallo"));
        }
    }

    @Test
    void deathCostsALifeAndTheLastOneEliminates() throws Exception {
        try (BukkitHost host = new BukkitHost(dir)) {
            String out = host.run("join Dirk op", "join Dana", "kill Dana");
            assertTrue(out.contains("[Dirk] §c§l☠ [Hero Attack] §eDana §cist gestorben und hat ein Leben verloren! §7(Verbleibend: §e2/3§7)"));
            assertTrue(out.contains("[Dana sound] ENTITY_LIGHTNING_BOLT_THUNDER"));
            out = host.run("Dirk: /setlives Dana 1", "kill Dana");
            assertTrue(out.contains("§4§l✖ [Hero Attack] §eDana §4hat alle Leben verloren"));
            // The kick comes on the 40th tick after the last life is lost, not on the 39th.
            assertFalse(host.run("tick 39").contains("[Dana kicked]"));
            assertTrue(host.run("tick").contains("[Dana kicked]"));
        }
    }

    @Test
    void hitsTagBothUntilTheTagRunsOut() throws Exception {
        try (BukkitHost host = new BukkitHost(dir)) {
            host.run("join Hans", "join Hugo", "tp Hans 300 64 300", "tp Hugo 301 64 300", "spawn zombie 302 64 300 Zed");
            // A mob's hit does not tag anyone for combat.
            assertFalse(host.run("attack Zed Hans").contains("Kampf"));
            String out = host.run("attack Hans Hugo", "tick 10");
            assertTrue(out.contains("[Hugo] §c§l⚔ [Combat] §cDu bist nun für 15 Sekunden im Kampf! Nicht ausloggen!"));
            assertTrue(out.contains("[Hans] §c§l⚔ [Combat] §cDu bist nun für 15 Sekunden im Kampf!"));
            assertTrue(out.contains("[Hans actionbar] §c§l⚔ IM KAMPF: §e15s"));
            // 300 ticks are 15 s at 20 ticks a second, the tag's whole length.
            out = host.run("tick 300");
            assertTrue(out.contains("[Hugo actionbar] §a§l✔ Du bist nicht mehr im Kampf!"));
            // Quitting right after being killed is not reported as a combat log.
            assertFalse(host.run("attack Hugo Hans", "kill Hans by Hugo", "quit Hans").contains("CombatLog"));
            out = host.run("join Hans", "tp Hans 300 64 300", "attack Hugo Hans", "quit Hans");
            // Quitting while tagged is reported to the other player as a combat log.
            assertTrue(out.contains("[Hugo] §c§l☠ [CombatLog] §eHans §chat sich im Kampf ausgeloggt und wurde getötet!"));
        }
    }

    @Test
    void safeZoneStopsPvpAndTitlesItsEdge() throws Exception {
        try (BukkitHost host = new BukkitHost(dir)) {
            String out = host.run("join Sara", "join Sven", "attack Sara Sven", "show Sven");
            assertTrue(out.contains("[Sara actionbar] §c§l🛡 [SafeZone] §fPvP ist in der Schutzzone deaktiviert!"));
            // Health stays at 20.0: the hit at spawn did no damage.
            assertTrue(out.contains("[Sven show] world 0.5 64.0 0.5 health 20.0"));
            // Leaving and then coming back to 10 64 10 shows the enter title. The exit title
            // follows when leaving again.
            assertTrue(host.run("tp Sven 100 64 100", "tp Sven 10 64 10").contains("[Sven title] §a§l🛡 SAFEZONE BETRETEN | §7PvP ist hier deaktiviert"));
            assertTrue(host.run("tp Sven 100 64 100").contains("[Sven title] §c§l⚔ SAFEZONE VERLASSEN | §ePvP ist ab jetzt aktiv!"));
            host.run("tick 20");
            // The edge particles add up to exactly 30 over these 20 ticks, so changing how the
            // edge is drawn changes this number.
            assertEquals(30, host.server.getWorld("world").particles.size());
        }
    }

    @Test
    void anArrowCountsAsItsShootersHit() throws Exception {
        try (BukkitHost host = new BukkitHost(dir)) {
            host.run("join Pit", "join Paul", "tp Paul 300 64 300");
            Player pit = host.server.getPlayer("Pit"), paul = host.server.getPlayer("Paul");
            // The third Projectile argument is the shooter, Paul. Pit is still at spawn, so Paul
            // is told PvP is off and Pit keeps 20.0 health.
            host.server.damage(pit, new Projectile(EntityType.ARROW, pit.getLocation(), paul), DamageCause.PROJECTILE, 4.0);
            assertTrue(host.run().contains("[Paul actionbar] §c§l🛡 [SafeZone] §fPvP ist in der Schutzzone deaktiviert!"));
            assertEquals(20.0, pit.getHealth());
            // At 310 64 300 Pit is outside the zone, next to Paul at 300, so the same arrow now
            // tags both.
            host.run("tp Pit 310 64 300");
            host.server.damage(pit, new Projectile(EntityType.ARROW, pit.getLocation(), paul), DamageCause.PROJECTILE, 4.0);
            String out = host.run();
            assertTrue(out.contains("[Pit] §c§l⚔ [Combat] §cDu bist nun für 15 Sekunden im Kampf!"));
            assertTrue(out.contains("[Paul] §c§l⚔ [Combat] §cDu bist nun für 15 Sekunden im Kampf!"));
        }
    }

    @Test
    void clansFromTheMenuAndBackAfterARestart() throws Exception {
        try (BukkitHost host = new BukkitHost(dir)) {
            // Slot 49 starts clan creation, slot 10 picks the DRAGON_HEAD icon, and "abbrechen"
            // cancels.
            host.run("join Klara", "join Kurt", "Klara: /clan", "click Klara 49");
            assertTrue(host.run("click Klara 10").contains("§a✔ Icon gewählt: §bDRAGON_HEAD"));
            assertTrue(host.run("Klara: abbrechen").contains("§c[Clans] Clan-Erstellung abgebrochen."));
            // Typing /clan during creation drops the pending name prompt, so Klara's next line is
            // plain chat.
            host.run("Klara: /clan", "click Klara 49", "click Klara 10", "Klara: /clan");
            assertTrue(host.run("Klara: hallo zusammen", "tick").contains("[Kurt] §fKlara §8» §fhallo zusammen"));
            host.run("Klara: /clan", "click Klara 49", "click Klara 11", "Klara: ab");
            // "ab" is shorter than the 3 to 16 characters allowed.
            assertTrue(host.run("tick").contains("§c[Clans] Der Clan-Name muss zwischen 3 und 16 Zeichen lang sein!"));
            host.run("Klara: /clan", "click Klara 49", "click Klara 11", "Klara: Drachen");
            assertTrue(host.run("tick").contains("§a§l[Clans] §fClan §e§lDrachen §aerfolgreich erstellt!"));
            String out = host.run("Kurt: /clans", "click Kurt 0");
            assertTrue(out.contains("[Klara] §6[Clans] §eKurt §fmöchte deinem Clan beitreten!"));
            // A right click rejects Kurt's first request. After he asks again, a left click
            // accepts him.
            out = host.run("Klara: /clan anfragen", "click Klara 0 right", "Kurt: /clans", "click Kurt 0", "Klara: /clan anfragen", "click Klara 0");
            assertTrue(out.contains("§c[Clans] Anfrage von §eKurt §cabgelehnt."));
            assertTrue(out.contains("[Kurt] §a[Clans] Du wurdest in den Clan §eDrachen §aaufgenommen!"));
            // Members glow once 20 ticks have passed.
            assertTrue(host.run("tick 20", "show Kurt").contains("glowing"));
            assertTrue(Files.readString(dir.resolve("plugins/GrimForge/clans.yml")).contains("name: Drachen"));
        }
        // A second server on the same folder must read the clan back from clans.yml.
        try (BukkitHost host = new BukkitHost(dir)) {
            assertTrue(host.run("join Kurt", "join Klara", "tick 20", "Kurt: /clan").contains("[Kurt menu] 45: 1 WITHER_SKELETON_SKULL \"§a§lDein Clan: §eDrachen\""));
            // Slot 45 makes a member leave. For the leader it dissolves the clan.
            assertTrue(host.run("click Kurt 45").contains("§c[Clans] Du hast den Clan §eDrachen §cverlassen."));
            assertFalse(host.run("tick 20", "show Kurt").contains("glowing"));
            assertTrue(host.run("Klara: /clan", "click Klara 45").contains("§c[Clans] Dein Clan §eDrachen §cwurde aufgelöst!"));
            assertFalse(host.run("show Klara").contains("glowing"));
            // Dissolving the clan also removes its scoreboard team.
            assertTrue(host.server.getScoreboardManager().getMainScoreboard().getTeams().isEmpty());
        }
    }

    @Test
    void anApplicantWhoFoundedAClanIsNotAcceptedIntoAnother() throws Exception {
        try (BukkitHost host = new BukkitHost(dir)) {
            host.run("join Bert", "join Dora", "Bert: /clan", "click Bert 49", "click Bert 10", "Bert: Baeren", "tick");
            // Dora asks to join Bert's clan and then founds her own before Bert answers.
            host.run("Dora: /clans", "click Dora 0", "Dora: /clan", "click Dora 49", "click Dora 11", "Dora: Woelfe", "tick");
            String out = host.run("Bert: /clan anfragen", "click Bert 0");
            assertTrue(out.contains("[Bert] §c[Clans] §eDora §cist bereits in einem Clan!"));
            assertFalse(out.contains("aufgenommen"));
            // The refused request is removed from Bert's list.
            assertFalse(host.run("Bert: /clan anfragen").contains("[Bert menu] 0:"));
            assertTrue(host.run("Dora: /clan").contains("\"§a§lDein Clan: §eWoelfe\""));
        }
    }

    @Test
    void playtimeCountsDownWarnsKicksAndPersists() throws Exception {
        Path file = dir.resolve("plugins/GrimForge/playtime.yml");
        Files.createDirectories(file.getParent());
        // The date is today, so the stored seconds count. With a 5 h limit of 18000 s, Carl has
        // 1801 s left, Dora 601, Emil 61 and Finn 1. After 3 s of play they cross 30 min, 10 min
        // and 1 min, and Finn runs out.
        Files.writeString(file, "enabled: true\ndate: '" + LocalDate.now() + "'\nplayers:\n"
                + "  " + uuid("Carl") + ": " + (5 * 3600 - 1801) + "\n  " + uuid("Dora") + ": " + (5 * 3600 - 601) + "\n"
                + "  " + uuid("Emil") + ": " + (5 * 3600 - 61) + "\n  " + uuid("Finn") + ": " + (5 * 3600 - 1) + "\n");
        try (BukkitHost host = new BukkitHost(dir)) {
            String out = host.run("join Carl", "join Dora", "join Emil", "join Finn", "join Olga op", "tick 60");
            assertTrue(out.contains("[Carl] §e§l[Spielzeit] §fDu hast noch §630 Minuten §fSpielzeit für heute!"));
            assertTrue(out.contains("[Dora] §c§l[Spielzeit] §fWarnung: Du hast noch §e10 Minuten §fSpielzeit!"));
            assertTrue(out.contains("[Emil] §c§l[Spielzeit] §fAchtung: Du hast noch genau §41 Minute §fSpielzeit!"));
            assertTrue(out.contains("[Finn kicked] §c§l[Hero Attack - Spielzeit]"));
            assertTrue(host.run("Olga: /playtime").contains("§b5h 0m 0s"));
            // Carl leaves before the stop, and the next server must find his reduced time.
            host.run("quit Carl");
        }
        try (BukkitHost host = new BukkitHost(dir)) {
            // Each second counted on the wall clock is kept: less than the 30 min 1 s the file began with.
            assertTrue(host.run("join Carl", "Carl: /spielzeit").matches("(?s).*Verbleibend heute: §b0h (30m 0s|29m \\d+s).*"));
        }
    }

    @Test
    void playtimeKeepsWhatAShortCheckDidNotCount() throws Exception {
        Files.createDirectories(dir.resolve("plugins/GrimForge"));
        Files.writeString(dir.resolve("plugins/GrimForge/playtime.yml"), "enabled: true\n");
        try (BukkitHost host = new BukkitHost(dir)) {
            // The first check comes 0.5 s after joining, the next a second later.
            host.run("tick 10", "join Pia", "tick 30");
            // A tick that runs 0.7 s late puts the third check 3.15 s after joining: 3 seconds.
            Thread.sleep(700);
            assertTrue(host.run("tick 20", "Pia: /playtime").contains("Verbleibend heute: §b4h 59m 57s"));
        }
    }

    @Test
    void playtimeChargesNothingWhileSwitchedOff() throws Exception {
        Files.createDirectories(dir.resolve("plugins/GrimForge"));
        Files.writeString(dir.resolve("plugins/GrimForge/playtime.yml"), "enabled: true\n");
        try (BukkitHost host = new BukkitHost(dir)) {
            // The 50 ticks with the limit off are not charged, and the 10 ticks after it is back
            // on make up less than a full second.
            host.run("join Tom", "join Tilo op", "Tilo: /playtime toggle", "tick 50", "Tilo: /playtime toggle", "tick 10");
            assertTrue(host.run("Tom: /playtime").contains("Verbleibend heute: §b5h 0m 0s"));
        }
    }

    @Test
    void graveKeepsTheDropsForItsOwner() throws Exception {
        try (BukkitHost host = new BukkitHost(dir)) {
            String out = host.run("join Greta", "join Gustav", "tp Greta 300 64 300", "give Greta diamond 5", "kill Greta");
            assertTrue(out.contains("§fDein Grabstein wurde an den Koordinaten §eX: 300 Y: 64 Z: 300 §fgesichert!"));
            // The items went into the grave and were not kept.
            assertFalse(host.run("show Greta").contains("DIAMOND"));
            assertTrue(host.run("tp Gustav 300 64 300", "use Gustav 300 64 300").contains("§c[GrimForge Grabstein] Dieser Grabstein gehört dir nicht."));
            out = host.run("tp Greta 300 64 300", "use Greta 300 64 300", "show Greta");
            assertTrue(out.contains("§aDu hast die Beute des Grabsteins erfolgreich aufgesammelt!"));
            assertTrue(out.contains("[Greta show] inventory 0: 5 DIAMOND"));
        }
    }

    @Test
    void twoGravesOnOneBlockKeepBothDrops() throws Exception {
        try (BukkitHost host = new BukkitHost(dir)) {
            String out = host.run("join Gero", "join Gabi", "tp Gero 300 64 300", "tp Gabi 300 64 300",
                    "give Gero diamond 2", "give Gabi dirt 3", "kill Gero", "kill Gabi");
            // A second grave on an occupied block goes one block up: Y 65, not 64.
            assertTrue(out.contains("[Gabi] §6§l[GrimForge Grabstein] §fDein Grabstein wurde an den Koordinaten §eX: 300 Y: 65 Z: 300 §fgesichert!"));
            out = host.run("tp Gero 300 64 300", "use Gero 300 64 300", "tp Gabi 300 64 300", "use Gabi 300 65 300", "show Gero", "show Gabi");
            assertTrue(out.contains("[Gero show] inventory 0: 2 DIAMOND"));
            assertTrue(out.contains("[Gabi show] inventory 0: 3 DIRT"));
        }
    }

    @Test
    void duelDeathNamesWinnerAndLoser() throws Exception {
        try (BukkitHost host = new BukkitHost(dir)) {
            String out = host.run("join Udo", "join Uwe", "tp Udo 300 64 300", "tp Uwe 301 64 300",
                    "Uwe: /duel Udo", "Udo: /duel accept Uwe", "kill Udo by Uwe");
            assertTrue(out.contains("[Uwe] §a§l[Duell] §6Du hast das Duell gegen §eUdo §6gewonnen! Glückwunsch!"));
            assertTrue(out.contains("[Udo] §c§l[Duell] §fDu hast das Duell verloren."));
        }
    }

    @Test
    void vanishHidesFromNonAdminsAlsoLaterJoins() throws Exception {
        try (BukkitHost host = new BukkitHost(dir)) {
            // Vince joins after the vanish and still cannot see Vera. Vreni is op and sees her.
            String out = host.run("join Vera op", "join Vito", "join Vreni op", "Vera: /vanish", "join Vince", "show Vito", "show Vince", "show Vreni");
            assertTrue(out.contains("[Vito show] cannot see Vera") && out.contains("[Vince show] cannot see Vera"));
            assertFalse(out.contains("[Vreni show] cannot see"));
            // Turning vanish off shows Vera to every player again.
            assertFalse(host.run("Vera: /vanish", "show Vito", "show Vince").contains("cannot see"));
        }
    }
}
