/*
 * Walks an op through /antixray: status shows the default mode 1. Changing enable state, mode,
 * debug and radius writes them to grimforge_antixray.json. An out-of-range mode is refused by the
 * argument's bound, and reload shows the saved mode again.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /antixray status|enable|disable|mode|debug|radius|reload, saved to grimforge_antixray.json. */
class AntiXrayCommandTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void settingsAreSavedAndReloaded() throws Exception {
        run("join Ina op");
        assertTrue(run("Ina: /antixray status").contains("[Ina] §7Modus: §e1 §7(Obfuscation)"));
        String out = run("Ina: /antixray disable", "Ina: /antixray enable", "Ina: /antixray mode 2",
                "Ina: /antixray debug true", "Ina: /antixray radius 4");
        assertTrue(out.contains("[Ina] §a[GrimForge] Anti-XRay §cdeaktiviert§a!"));
        assertTrue(out.contains("[Ina] §7Spieler müssen §erejoinen§7, damit Anti-XRay für sie aktiv wird!"));
        assertTrue(out.contains("[Ina] §a[GrimForge] Update-Radius auf §e4 Blöcke §agesetzt!"));
        // The file is read after the commands, so each setting was saved as soon as it was set.
        String json = Files.readString(dir.resolve("config/grimforge/grimforge_antixray.json"));
        assertTrue(json.contains("\"engineMode\": 2") && json.contains("\"updateRadius\": 4") && json.contains("\"debugLogging\": true"));
        // The integer argument's upper bound of 2 rejects 3 before the command runs, with
        // Brigadier's own message.
        assertTrue(run("Ina: /antixray mode 3").contains("[Ina] Integer must not be more than 2, found 3"));
        // Mode 2 survives reading the file back.
        assertTrue(run("Ina: /antixray reload").contains("[Ina] §7Status: §aAktiv §7| Modus: §e2"));
    }
}
