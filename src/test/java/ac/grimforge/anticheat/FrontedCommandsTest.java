/*
 * Drives player and admin commands through console lines on one shared server and checks the exact
 * chat, menu and webhook output, plus their effects on the world and the config file. Each test
 * joins players under its own names, so state does not collide between tests. run returns only the
 * output printed since the previous call, which ties each assertion to the lines just run. Webhook
 * checks poll the local receiver instead of reading output.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /report, /unban, /playerinfo, /fakestash, /setevent, /event, /pvptime, /grimconfig, /vanish, /vtp. */
class FrontedCommandsTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void reportPlayerInfoAndUnban() throws Exception {
        // Ari joins as op to use the admin commands; Ben's join reports one client mod, which
        // /playerinfo lists later.
        run("join Ari op", "join Ben mods=xaerominimap", "join Cem");
        assertTrue(run("Cem: /report Ben fliegt rum").contains("[Cem] §a[Report] §fDein Report gegen §eBen §fwurde an das Team übermittelt."));
        // The JSON body escapes the newline between reporter and reason, so the expected text
        // holds a literal backslash followed by n.
        assertTrue(webhookGot("\"description\":\"Gemeldet von: Cem\\nGrund: fliegt rum\""));
        assertTrue(run("Ari: /playerinfo Ben").contains("[Ari] §7Mods (§e1§7): §fxaerominimap §8(active)"));
        // Setting Cem's lives to 0 and rejoining puts him in the state /unban lifts; the second
        // join after the unban succeeds, and show confirms three full hearts in the tab name.
        String out = run("Ari: /setlives Cem 0", "quit Cem", "join Cem", "Ari: /unban Cem", "join Cem", "show Cem");
        assertTrue(out.contains("[Ari] §a[Unban] §eCem §fwurde entbannt und hat wieder §b3/3 Leben§f."));
        assertTrue(out.contains("[Cem show] tabname §7Cem  §b❤ §b❤ §b❤"));
        assertTrue(webhookGot("\"value\":\"/unban\""));
        // An unknown name is refused with a not-found message instead of an unban.
        assertTrue(run("Ari: /unban Niemand").contains("[Ari] §c[Unban] Spieler 'Niemand' wurde nicht gefunden!"));
    }

    @Test
    void fakeStashAndEvents() {
        run("join Dora op", "tp Dora 40 -60 40");
        // The stash is created around Dora's position and reports 32 blocks; the next check finds
        // diamond ore one block off in each axis.
        assertTrue(run("Dora: /fakestash create", "Dora: /fakestash status").contains("Aktive Fake-Stash-Blöcke: §e32"));
        assertTrue(forge.host.levelByName("overworld").getBlockState(new BlockPos(41, -59, 41)).is(Blocks.DIAMOND_ORE));
        assertTrue(run("Dora: /fakestash clear").contains("Alle Fake-Stashes entfernt (§e32 §fBlöcke)"));
        // Twenty ticks let the running event print its zombie count and action bar.
        String out = run("Dora: /setevent Boss Kampf", "Dora: /event start", "tick 20");
        assertTrue(out.contains("§fEvent §bBoss Kampf §fgesetzt bei §e[40, -60, 40]"));
        assertTrue(out.contains("[Dora] \\n§6§l━━━━━━━━━━━━━ §e§lHERO EVENT GESTARTET"));
        // The action bar shows 0 blocks because the event was set exactly where Dora stands.
        assertTrue(out.contains(" Zombies übrig") && out.contains("[Dora actionbar] §b✦ Helden Wave Event §7| §a0 Blöcke §b✦"));
        assertTrue(run("Dora: /event stop").contains("[Dora] §a[Hero Attack] §fEvent gestoppt."));
        // Stopping a second time covers the branch where no event is running.
        assertTrue(run("Dora: /event stop").contains("[Dora] §c[Hero Attack] Es läuft kein Event."));
    }

    @Test
    void pvpTimeAndGrimConfigSaveTheConfig() throws Exception {
        run("join Eva op");
        assertTrue(run("Eva: /pvptime on").contains("[Eva] §6§l[Hero Attack] §c§lPvP-Zeit hat begonnen!"));
        assertTrue(run("Eva: /pvptime status").contains("ist aktuell: §c§lAKTIV (ON)"));
        // Keys are typed in lower case while the reply names the field serverName; the file check
        // below shows both values reached grimforge.json, the same file that holds the webhook
        // URLs.
        String out = run("Eva: /grimconfig set servername Test Welt", "Eva: /grimconfig set maxmobsperchunk 12", "Eva: /grimconfig reload");
        assertTrue(out.contains("[Eva] §a[GrimForge] §fserverName §7= §eTest Welt §7(gespeichert)"));
        assertTrue(out.contains("[Eva] §a[GrimForge] §fKonfiguration neu geladen."));
        String json = Files.readString(dir.resolve("config/grimforge/grimforge.json"));
        assertTrue(json.contains("Test Welt") && json.contains("12"), json);
        assertTrue(run("Eva: /pvptime off").contains("§a§lPvP-Zeit ist vorbei!"));
    }

    /** A config file that does not parse is kept as .broken, so a setting changed afterwards does not destroy it. */
    @Test
    void unreadableConfigIsKeptAside() throws Exception {
        // Cutting the text at its last closing brace leaves JSON that does not parse.
        java.nio.file.Path file = dir.resolve("config/grimforge/grimforge.json");
        String good = Files.readString(file);
        String broken = good.substring(0, good.lastIndexOf('}'));
        Files.writeString(file, broken);
        // The set after the failed reload makes a save happen, and the check below shows the
        // unparsable text was kept unchanged in grimforge.json.broken.
        String out = run("join Ute op", "Ute: /grimconfig reload", "Ute: /grimconfig set maxclanmembers 7");
        Files.writeString(file, good); // the defaults name no local webhook receiver: back to the test's file first
        // The good file is reloaded before any assertion, so the server returns to the local
        // webhook URLs even if an assertion below fails.
        run("Ute: /grimconfig reload");
        java.nio.file.Path kept = dir.resolve("config/grimforge/grimforge.json.broken");
        assertTrue(Files.exists(kept) && Files.readString(kept).equals(broken), out);
        assertTrue(out.contains("[Ute] §c[GrimForge] grimforge.json ist fehlerhaft"), out);
    }

    @Test
    void vanishAndTeleportMenu() {
        // Gus joins without op, so the last line shows /vanish is unknown to him.
        run("join Fia op", "join Gus");
        String out = run("Fia: /vanish", "Fia: /vtp");
        assertTrue(out.contains("[Fia] §a[Vanish] Du bist nun im Vanish (komplett unsichtbar)!"));
        // The /vtp menu lists other online players as heads named in bold yellow, here Gus.
        assertTrue(out.contains("minecraft:player_head x1 \"§e§lGus\""));
        assertTrue(run("Fia: /vanish").contains("[Fia] §c[Vanish] Du bist nun nicht mehr im Vanish (wieder sichtbar)!"));
        assertTrue(run("Gus: /vanish").contains("[Gus] Unknown command"));
    }
}
