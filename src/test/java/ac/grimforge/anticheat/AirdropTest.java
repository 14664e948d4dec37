/*
 * Boots with a saved airdrop whose lastTime is the current time, so the drop counts as active. The
 * test follows it as a new /airdrop replaces it, a late joiner receives a compass, a compass
 * thrown out of a menu is taken away, and the finder breaks the chest.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** AirdropManager: a drop restored from the file, the chest, compasses handed out and taken back, a tossed compass, the finder. */
class AirdropTest extends ForgeCase {
    static final String COMPASS = "grimforge:event_compass";

    @BeforeAll
    static void up() throws Exception {
        boot("grimforge_airdrops.json", "{\"x\": 40, \"y\": -60, \"z\": 40, \"lastTime\": " + System.currentTimeMillis() + "}");
    }

    @Test
    void dropCompassesTossAndFinder() throws Exception {
        // The restored drop at 40, -60, 40 is announced to the op.
        has(run("join Op op", "use Op"), "[Op] §6§l[AIRDROP] §fEin aktiver Airdrop", "Airdrop Supply Drop §fist §e", "[40, -60, 40]");
        run("join Bo", "tp Op 20 -60 20");
        has(run("Op: /airdrop", "show Bo"), "[Bo] §6§l[AIRDROP] §fEin Supply Drop ist gelandet!", "[Bo show] inventory 0: " + COMPASS);
        assertTrue(forge.host.server().overworld().getBlockState(new BlockPos(20, -60, 20)).is(Blocks.CHEST));
        // The new drop at 20, -60, 20 overwrote the saved position in the file.
        has(Files.readString(dir.resolve("config/grimforge/grimforge_airdrops.json")), "\"x\": 20", "\"z\": 20");
        // Cy joins after the drop and still gets a compass in slot 0.
        has(run("join Cy", "show Cy"), "[Cy] §6§l[AIRDROP] §fEin aktiver Airdrop ist auf der Map!", "[Cy show] inventory 0: " + COMPASS);
        // Slot -999 is the click Minecraft treats as outside the window, so the carried compass is
        // thrown out; the mod reports it removed, and it is no longer in slot 0.
        String tossed = run("Cy: /clan", "click Cy 81", "click Cy -999", "show Cy");
        has(tossed, "[Cy] §c[AIRDROP] Event Kompass entfernt!");
        hasNot(tossed, "[Cy show] inventory 0");
        // Bo stands two blocks from the chest and breaks it; every online player hears who found
        // it, and Bo's compass is taken back.
        String found = run("tp Bo 20 -60 22", "break Bo 20 -60 20", "show Bo");
        has(found, "[Cy] §6§l[AIRDROP] §eBo §fhat den Airdrop gefunden!", "[Bo] §a§l[AIRDROP] §fDu hast den Airdrop gefunden!");
        hasNot(found, COMPASS);
        // The chest's contents, a diamond among them, drop as item entities.
        assertTrue(entities().stream().anyMatch(e -> e instanceof ItemEntity i && i.getItem().is(Items.DIAMOND)));
    }
}
