/*
 * Tests graves on a server booted with a truncated graves file. A death writes a grave, keyed by
 * dimension and block position, to grimforge_graves.json. The owner gets the items back by using
 * the block, while anyone else is refused and must break it, which drops the items. The first test
 * also checks that the truncated text is kept unchanged in a .broken file beside the rewritten
 * one.
 */
package ac.grimforge.anticheat;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** GraveManager: a death leaves a gravestone with the items; the owner's right-click, a stranger's break. */
class GraveTest extends ForgeCase {
    /** A graves file cut off mid-write, as an earlier crash leaves it. */
    static final String CUT_OFF = "{\"minecraft:overworld_1_-60_1\": {\"ownerName\": \"Old\", \"itemNbtList\": [\"{id:\\\"minecraft:emerald\\\"";

    @BeforeAll
    static void up() throws Exception { boot("grimforge_graves.json", CUT_OFF); }

    @Test
    void anUnreadableGravesFileIsKeptBesideTheNewOne() throws Exception {
        // The death at 30,-60,30 makes the graves be saved, so the new file holds that key while
        // the cut-off text sits in the .broken copy.
        run("join Kim", "give Kim minecraft:diamond", "tp Kim 30 -60 30", "kill Kim");
        has(Files.readString(dir.resolve("config/grimforge/grimforge_graves.json")), "\"minecraft:overworld_30_-60_30\"");
        has(Files.readString(dir.resolve("config/grimforge/grimforge_graves.json.broken")), CUT_OFF);
    }

    @Test
    void ownerRightClickReturnsTheItems() throws Exception {
        // On death the player is shown the grave's coordinates and hears a bell.
        has(run("join Ha", "give Ha minecraft:diamond 3", "tp Ha 10 -60 10", "kill Ha"),
                "§e§lX: §f10 §e§lY: §f-60 §e§lZ: §f10", "[Ha sound] minecraft:block.note_block.bell");
        has(Files.readString(dir.resolve("config/grimforge/grimforge_graves.json")), "\"minecraft:overworld_10_-60_10\"", "minecraft:diamond");
        has(run("tp Ha 10 -60 12", "use Ha 10 -60 10", "show Ha"),
                "[Ha] §a[Grabstein] §fDu hast alle Items aus deinem Grabstein erfolgreich geborgen!", "[Ha show] inventory 0: minecraft:diamond x3");
    }

    @Test
    void strangerMustBreakItAndItDrops() {
        // Jo stands two blocks from the grave Ib's death leaves at 20,-60,20.
        run("join Ib", "join Jo", "give Ib minecraft:diamond", "tp Ib 20 -60 20", "kill Ib", "tp Jo 20 -60 22");
        has(run("use Jo 20 -60 20"), "[Jo] §c§l✖ Nur §eIb §ckann diesen Grabstein per Rechtsklick öffnen!");
        has(run("break Jo 20 -60 20"), "[Jo] §6§l[Grabstein] §fDu hast den Grabstein von §eIb §fabgebaut und die Beute freigelegt!");
        // The dropped diamond is looked for among the overworld's entities as an item entity.
        assert entities().stream().anyMatch(e -> e instanceof net.minecraft.world.entity.item.ItemEntity i && i.getItem().is(net.minecraft.world.item.Items.DIAMOND));
    }
}
