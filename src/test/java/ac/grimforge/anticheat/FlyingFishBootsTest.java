/*
 * Checks that a pending flying-fish boost stored in a player's persistent data is zeroed only
 * after that player is attacked. Before the server starts, two players' data files are written
 * with renamed iron boots worn and the boost counter set to 3 at both the top level and under
 * CitadelData. The test then joins them, ticks, has one attacked, ticks again and compares both
 * counters for each player.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CombatManager's flying-fish boots limiter: a pending boots boost is reset on tagged players only. */
class FlyingFishBootsTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    /** The player's data file as an earlier session left it: anvil-renamed boots worn, a boost pending. */
    static void bootsWorn(String name) throws Exception {
        // Slot 100 is the vanilla save slot for the feet armour, so the boots load as worn rather
        // than carried.
        CompoundTag boots = new ItemStack(Items.IRON_BOOTS).setHoverName(Component.literal("Fliegender Fisch")).save(new CompoundTag());
        boots.putByte("Slot", (byte) 100);
        ListTag inventory = new ListTag();
        inventory.add(boots);
        CompoundTag forgeData = new CompoundTag(), citadel = new CompoundTag(), root = new CompoundTag();
        // The counter is set in two places, at the top of ForgeData and inside CitadelData, and
        // boost() reads both, so every assertion checks the two copies together.
        forgeData.putInt("FlyingFishBoostAlexsMobs", 3);
        citadel.putInt("FlyingFishBoostAlexsMobs", 3);
        forgeData.put("CitadelData", citadel);
        root.put("Inventory", inventory);
        root.put("ForgeData", forgeData);
        writePlayerData(name, root);
    }

    /**
     * Joins the two counters with a space, top-level first: "3 3" before a reset and "0 0" after
     * it; a missing key reads as 0.
     */
    static String boost(String name) {
        CompoundTag pd = forge.host.player(name).getPersistentData();
        return pd.getInt("FlyingFishBoostAlexsMobs") + " " + pd.getCompound("CitadelData").getInt("FlyingFishBoostAlexsMobs");
    }

    @Test
    void boostIsResetInCombatOnly() throws Exception {
        bootsWorn("Ann");
        bootsWorn("Ben");
        // Cy has no data file and only serves as the attacker; the tick before the first check
        // shows that joining and ticking alone leave the boost at 3.
        run("join Ann", "join Ben", "join Cy", "tick");
        assertEquals("3 3", boost("Ann"));
        run("attack Cy Ann", "tick");
        assertEquals("0 0", boost("Ann"));
        // Ben wears the same boots but was never attacked, so both of his counters stay at 3.
        assertEquals("3 3", boost("Ben"));
    }
}
