/*
 * Checks the mod items shown in the creative inventory of a client started by bootClient. The
 * player's data is written before joining so the player arrives in creative mode. Opening the
 * inventory then lists the mod's own tab and the items placed into vanilla tabs, in order.
 */
package ac.grimforge.anticheat;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** HeldenModItems' creative tab contents, built by the client (--client) as the creative inventory opens. */
class CreativeTabTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { bootClient(); }

    @Test
    void creativeInventoryListsTheModsItems() throws Exception {
        CompoundTag creative = new CompoundTag(); // the player's data file: game mode creative
        creative.putInt("playerGameType", 1);
        // Written before the join so Ann's saved game type 1, creative, is loaded when she logs
        // in.
        writePlayerData("Ann", creative);
        // Pressing e in creative opens the creative screen; the tick gives the client time to fill
        // its tabs before show.
        has(run("join Ann", "key Ann e", "tick", "show Ann"), "[Ann show] gamemode creative",
                "[Ann show] client screen: CreativeModeInventoryScreen",
                "[Ann show] client tab grimforge:hero_attack_tab: grimforge:lifesaver grimforge:broken_lifesaver grimforge:event_compass grimforge:custom_zombie_spawn_egg",
                "[Ann show] client tab minecraft:combat: grimforge:lifesaver grimforge:broken_lifesaver",
                "[Ann show] client tab minecraft:tools_and_utilities: grimforge:event_compass",
                "[Ann show] client tab minecraft:spawn_eggs: grimforge:custom_zombie_spawn_egg",
                "[Ann show] client tab minecraft:op_blocks: grimforge:custom_zombie_spawn_egg grimforge:lifesaver");
    }
}
