package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /safezone set <radius> [name], remove, clear, list; grimforge_safezones.json written. */
class SafeZoneCommandTest extends ForgeCase {
    /** A zones file cut off mid-write, as an earlier crash leaves it. */
    static final String CUT_OFF = "{\"alt\": {\"name\": \"Alt\", \"dimension\": \"minecraft:overworld\", \"centerX\": 5";

    /**
     * The cut file is in place before boot, so the loader meets it at start.
     */
    @BeforeAll
    static void up() throws Exception { boot("grimforge_safezones.json", CUT_OFF); }

    @Test
    void anUnreadableZonesFileIsKeptBesideTheNewOne() throws Exception {
        run("join Yul op", "Yul: /safezone set 5 Hafen");
        assertTrue(Files.readString(dir.resolve("config/grimforge/grimforge_safezones.json")).contains("Hafen"));
        // The old content is kept unchanged beside the newly written file.
        assertTrue(Files.readString(dir.resolve("config/grimforge/grimforge_safezones.json.broken")).equals(CUT_OFF));
    }

    @Test
    void setListRemoveClear() throws Exception {
        run("join Xia op", "tp Xia 100 -60 100");
        // A zone set without a name is called spawn, as the list shows.
        String out = run("Xia: /safezone set 10 Markt", "Xia: /safezone set 5", "Xia: /safezone list");
        // The centre is the player's block position.
        assertTrue(out.contains("§7Zone §eMarkt §7mit Radius §b10 Blöcken §7an Position §f[100, -60, 100] §7aktiviert."));
        assertTrue(out.contains("[Xia] §e✦ §aspawn §7| §bRadius: §e5m §7| §bMitte: §f[100, -60, 100] §7(minecraft:overworld)"));
        Path file = dir.resolve("config/grimforge/grimforge_safezones.json");
        assertTrue(Files.readString(file).contains("Markt"));
        assertTrue(run("Xia: /safezone remove Nix").contains("[Xia] §c[SafeZone] Keine SafeZone mit dem Namen §eNix §cgefunden!"));
        assertTrue(run("Xia: /safezone remove Markt").contains("[Xia] §a[SafeZone] §fDie SafeZone §eMarkt §fwurde erfolgreich gelöscht!"));
        assertTrue(run("Xia: /safezone clear", "Xia: /safezone list").contains("[Xia] §7[SafeZone] Es sind aktuell keine SafeZones eingerichtet."));
        // After clear the file holds an empty object rather than being deleted.
        assertTrue(Files.readString(file).strip().equals("{}"));
    }
}
