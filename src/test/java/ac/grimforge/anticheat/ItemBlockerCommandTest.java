/*
 * Tests /itemblocker on a server booted with a truncated ban list. Banning by namespaced id or by
 * the item in hand adds entries, and banned items leave a non-op's inventory within the ticks run.
 * A plain name counts as its minecraft: id when checking for duplicates, and unbanning removes the
 * entry from the list. After a save, the truncated file is found unchanged in a .broken copy.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /itemblocker ban [item], unban <item>, list; banned items leave players' inventories. */
class ItemBlockerCommandTest extends ForgeCase {
    /** A ban file cut off in the middle, as a crash during a save leaves it. */
    static final String CUT = "[\n  \"minecraft:bedrock\",\n  \"minecraft:barr";

    @BeforeAll
    static void up() throws Exception { boot("grimforge_banned_items.json", CUT); }

    @Test
    void banByNamespacedIdOrHandListAndUnban() {
        run("join Quin op", "join Rob", "give Rob minecraft:stone 5", "give Quin minecraft:tnt 2");
        // Quin holds the TNT, so the bare ban picks that item; 40 ticks let Rob's stone be removed
        // and the removal announced.
        String out = run("Quin: /itemblocker ban minecraft:stone", "Quin: /itemblocker ban", "tick 40", "show Rob");
        assertTrue(out.contains("[Quin] §a§l✔ Item §eminecraft:stone §aerfolgreich gebannt!"), out);
        assertTrue(out.contains("[Quin] §a§l✔ Item §eminecraft:tnt §aerfolgreich gebannt!"));
        assertTrue(out.contains("[Rob] §c§l[ItemBlocker] §eStone §cist auf diesem Server verboten"));
        assertFalse(out.contains("[Rob show] inventory"));
        // "stone" without a namespace matches the existing minecraft:stone ban.
        assertTrue(run("Quin: /itemblocker ban stone").contains("[Quin] §cDas Item §estone §cist bereits gebannt!"));
        assertTrue(run("Quin: /itemblocker list").contains("[Quin]  §8- §cminecraft:tnt"));
        assertTrue(run("Quin: /itemblocker unban minecraft:stone").contains("[Quin] §a§l✔ Item §eminecraft:stone §aerfolgreich entbannt!"));
        assertFalse(run("Quin: /itemblocker list").contains("minecraft:stone"));
    }

    @Test
    void unreadableFileIsKeptAsideNotOverwritten() throws Exception {
        // Banning sponge makes the list be saved, after which the original cut-off text must be
        // found unchanged in the .broken file.
        run("join Sue op", "Sue: /itemblocker ban minecraft:sponge");
        assertEquals(CUT, java.nio.file.Files.readString(dir.resolve("config/grimforge/grimforge_banned_items.json.broken")));
    }
}
