/*
 * Checks that grave data survives a restart in two ways. A grave entry written to
 * grimforge_graves.json by the boot call is read at startup and honoured when its owner uses the
 * block. Separately, a gravestone block entity written to NBT and read back keeps its Death record
 * and its custom name.
 */
package ac.grimforge.anticheat;

import static net.minecraft.server.players.PlayerList.offlineId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import ac.grimforge.anticheat.grave.GraveManager;
import de.maxhenkel.gravestone.corelib.death.Death;
import de.maxhenkel.gravestone.tileentity.GraveStoneTileEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A grave written to grimforge_graves.json before a restart is claimed after it; a grave block entity saved and loaded. */
class GraveRestartTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception {
        // The key joins dimension and coordinates with underscores and matches the x, y and z
        // fields; items are stored as SNBT strings, here three diamonds, and the owner is Ka's
        // offline-mode UUID.
        boot("grimforge_graves.json", "{\"minecraft:overworld_5_-60_5\": {\"ownerUuid\": \""
                + net.minecraft.server.players.PlayerList.offlineId("Ka") + "\", \"ownerName\": \"Ka\", \"dimension\": "
                + "\"minecraft:overworld\", \"x\": 5, \"y\": -60, \"z\": 5, \"itemNbtList\": [\"{id:\\\"minecraft:diamond\\\",Count:3b}\"]}}");
    }

    @Test
    void graveBlockEntityKeepsItsDeathAndNameWhenSavedAndLoaded() {
        BlockState state = GraveManager.GRAVESTONE_BLOCK.get().defaultBlockState();
        GraveStoneTileEntity grave = new GraveStoneTileEntity(new BlockPos(5, -60, 5), state);
        grave.setDeath(new Death(offlineId("Ka"), "Ka", grave.getBlockPos(), List.of(new ItemStack(Items.DIAMOND, 3))));
        grave.setCustomName(Component.literal("Grab von Ka"));
        // saveWithId stores the block entity id, so loadStatic can choose the class; the pattern
        // match fails the test if another type or null comes back.
        if (!(BlockEntity.loadStatic(grave.getBlockPos(), state, grave.saveWithId()) instanceof GraveStoneTileEntity back))
            throw new AssertionError("not loaded as a grave");
        // The same Death id after the round trip shows the record was restored, not replaced by a
        // new one.
        assertEquals(grave.getDeath().getId(), back.getDeath().getId());
        assertEquals("Ka", back.getDeath().getPlayerName());
        assertEquals(grave.getBlockPos(), back.getDeath().getBlockPos());
        assertTrue(back.getDeath().getItems().get(0).is(Items.DIAMOND) && back.getDeath().getItems().get(0).getCount() == 3);
        assertEquals("Grab von Ka", back.getName().getString());
    }

    @Test
    void graveKeptAcrossRestart() {
        // The block itself is placed by command because only the JSON entry exists before boot; Ka
        // uses it from two blocks away, and the three diamonds land in slot 0.
        has(run("setblock 5 -60 5 grimforge:gravestone", "join Ka", "tp Ka 5 -60 7", "use Ka 5 -60 5", "show Ka"),
                "Du hast alle Items aus deinem Grabstein erfolgreich geborgen!", "[Ka show] inventory 0: minecraft:diamond x3");
    }
}
