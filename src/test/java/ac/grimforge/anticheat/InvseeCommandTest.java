/*
 * Tests admin views of inventories on online and offline players. /invsee and /ecsee open menus
 * whose slots map onto the target's inventory or ender chest, so clicks move items between admin
 * and target directly. /inv edits by item name with add, remove and clear. For offline players,
 * reads and writes go through the saved player data file. The cases cover the slot mapping,
 * decoration slots, an offline edit made after a newer session, and full inventories.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /invsee, /inv, /ecsee, /enderchest, /ec: live menus that clicks change, item edits, offline player files. */
class InvseeCommandTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void liveMenusChangeTheTargetOnClick() {
        run("join Ida op", "join Jon", "give Jon minecraft:diamond 5", "give Ida minecraft:stone 2");
        // Clicking menu slot 0 picks up Jon's diamonds, and clicking 45 puts them down in the slot
        // that maps to his helmet, inventory index 39.
        String out = run("Ida: /invsee Jon", "click Ida 0", "click Ida 45", "show Jon");
        assertTrue(out.contains("[Ida menu] §8Inventar von: §eJon §a[ONLINE]"));
        assertTrue(out.contains("[Ida menu] 0: minecraft:diamond x5"));
        assertTrue(out.contains("[Jon show] inventory 39: minecraft:diamond x5"), out); // now his helmet
        // The two clicks carry Ida's stone into the first slot of Jon's ender chest, as show
        // confirms.
        out = run("Ida: /ecsee Jon", "click Ida 54", "click Ida 0", "show Jon");
        assertTrue(out.contains("[Ida menu] §5§lEnderchest: §eJon §a[ONLINE]"));
        assertTrue(out.contains("[Jon show] enderchest 0: minecraft:stone x2"));
        assertTrue(run("Ida: /enderchest Jon").contains("[Ida menu] §5§lEnderchest: §eJon §a[ONLINE]"));
    }

    @Test
    void invAddRemoveClearOnlineAndOffline() {
        run("join Kai op", "join Lea");
        // remove matches by name fragment: "cobble" takes the single cobblestone and leaves the
        // three stone.
        String out = run("Kai: /inv Lea add stone 3", "Kai: /inv Lea add cobblestone", "Kai: /inv Lea remove cobble", "show Lea");
        assertTrue(out.contains("[Kai] §a[GrimForge] §fErfolgreich §e3x §6stone §fdem Spieler §eLea §fgegeben!"));
        assertTrue(out.contains("§fErfolgreich §e1x §6cobble §faus dem Inventar von §eLea §fentfernt!"));
        assertTrue(out.contains("[Lea show] inventory 0: minecraft:stone x3"));
        assertFalse(out.contains("cobblestone x"));
        assertTrue(run("Kai: /inv Lea add glitzerstein").contains("[Kai] §cUnbekanntes Item: §eglitzerstein"));
        // Once Lea quits, the same commands act on her saved file: clear empties it, and then
        // seven dirt appear in slot 0 of the offline view.
        out = run("quit Lea", "Kai: /inv Lea clear", "Kai: /inv Lea add dirt 7", "Kai: /inv Lea", "Kai: /ec Lea");
        assertTrue(out.contains("§fOFFLINE-Inventar von §eLea §fgeleert!"));
        assertTrue(out.contains("[Kai menu] §8Inventar von: §eLea §c[OFFLINE]"));
        assertTrue(out.contains("[Kai menu] 0: minecraft:dirt x7"));
        assertTrue(out.contains("[Kai menu] §5§lEnderchest: §eLea §c[OFFLINE]"));
        // Removing the dirt offline and then rejoining leaves Lea with no inventory lines, so the
        // change reached her saved file.
        out = run("Kai: /inv Lea remove dirt", "join Lea", "show Lea");
        assertTrue(out.contains("§e7x §6dirt §faus dem OFFLINE-Inventar von §eLea §fentfernt!"));
        assertFalse(out.contains("[Lea show] inventory"));
        // A name with no player file is refused; only the start of the message is checked, since
        // it goes on with details in parentheses.
        assertTrue(run("Kai: /invsee Nobody").contains("[Kai] §c[GrimForge] Keine Spieldateien für §eNobody §cgefunden ("));
    }

    /** A held item put on a separator or an empty unmapped slot (live and offline view) stays with the admin. */
    @Test
    void itemPutOnADecorativeSlotStaysWithTheAdmin() {
        run("join Max op", "join Ned", "join Ole", "quit Ole", "give Max minecraft:diamond 2");
        // Clicks on 81 pick up Max's diamonds and put them back; in between they are clicked onto
        // slots 40 and 49 of the live view, and 44 and 52 of the offline one.
        run("Max: /invsee Ned", "click Max 81", "click Max 40", "click Max 49", "click Max 81");
        has(run("show Max"), "[Max show] inventory 0: minecraft:diamond x2");
        run("Max: /invsee Ole", "click Max 81", "click Max 44", "click Max 52", "click Max 81");
        has(run("show Max"), "[Max show] inventory 0: minecraft:diamond x2");
    }

    /** An edit in an offline view opened before the player's last session keeps what that session saved. */
    @Test
    void offlineEditKeepsWhatALaterSessionSaved() {
        run("join Pia op", "join Rud", "quit Rud", "give Pia minecraft:stone 1", "Pia: /invsee Rud");
        // Pia's view of Rud was opened before this session, in which Rud moves to 30,-60,30; only
        // after he quits does she put her stone into his slot 0.
        run("join Rud", "tp Rud 30 -60 30", "quit Rud", "click Pia 81", "click Pia 0");
        // Rud keeps the newer position and also has the stone.
        has(run("join Rud", "show Rud"), "[Rud show] position 30.00 -60.00 30.00", "[Rud show] inventory 0: minecraft:stone x1");
    }

    /** Adding to a full inventory reports what did not fit, online and offline. */
    @Test
    void addToAFullInventoryFails() throws Exception {
        // 2240 dirt fill 35 stacks of 64 and the 60 stone take the 36th slot, so adding 10 stone
        // only tops that stack up to 64 and 4 are given.
        String out = run("join Sam op", "join Tim", "give Tim minecraft:dirt 2240", "give Tim minecraft:stone 60",
                "Sam: /inv Tim add stone 10", "show Tim");
        has(out, "[Sam] §cInventar von §eTim §cist voll: nur §e4x §6stone §cgegeben.", "[Tim show] inventory 35: minecraft:stone x64");
        net.minecraft.nbt.ListTag full = new net.minecraft.nbt.ListTag();
        // Writes 36 full stacks of dirt into slots 0 to 35 for a player who has never joined,
        // leaving no room for the diamond.
        for (int i = 0; i < 36; i++) {
            net.minecraft.nbt.CompoundTag slot = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIRT, 64).save(new net.minecraft.nbt.CompoundTag());
            slot.putByte("Slot", (byte) i);
            full.add(slot);
        }
        net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
        data.put("Inventory", full);
        writePlayerData("Uwe", data);
        has(run("Sam: /inv Uwe add diamond"), "[Sam] §cOFFLINE-Inventar von §eUwe §cist voll.");
    }
}
