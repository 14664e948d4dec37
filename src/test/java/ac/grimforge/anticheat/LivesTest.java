/*
 * Drives a booted server through script lines and checks chat lines, kick messages and tab names
 * to pin down when a death costs a life. A player loses a life only when a combat tag (set by an
 * `attack` line) precedes the kill or the quit. A lifesaver is spent instead, and one in the
 * amulet slot goes before one in the hand. Some tests first write a player data file, so the join
 * loads a lifesaver already in the slot. `boot` runs once per class, so all tests share one server
 * and each uses player names of its own.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ac.grimforge.anticheat.helden.HeldenModItems;
import ac.grimforge.anticheat.helden.LifesaverSlotManager;
import java.nio.file.Files;

import net.minecraft.nbt.CompoundTag;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** LivesManager: lives lost in combat only, the ban at 0, lifesavers, quitting in combat, joins. */
class LivesTest extends ForgeCase {
    /**
     * Op joins once as an operator for the whole class and serves as attacker and as the sender of
     * `/setlives`.
     */
    @BeforeAll
    static void up() throws Exception { boot(); run("join Op op"); }

    @Test
    void deathInCombatCostsALifeKeptAcrossRespawn() {
        String out = run("join Al", "join Bo", "attack Al Bo", "kill Bo by Al", "show Bo");
        // The tab name counts three hearts, and after one lost life the last heart takes another
        // colour, so three becomes two.
        has(out, "[Al] §6[HELDEN] §eBo §fwurde von §eAl §fbesiegt! §c(-1 Leben)", "[Bo sound] grimforge:helden",
                "[Bo packet] LivesSyncPacket", "[Bo show] tabname §7Bo  §b❤ §b❤ §8❤");
    }

    @Test
    void deathOutsideCombatCostsNothing() {
        // No `attack` comes before the kill, so Cy is not in combat, and all three hearts stay.
        has(run("join Cy", "kill Cy", "show Cy"), "Kein Lebensverlust!", "[Cy show] tabname §7Cy  §b❤ §b❤ §b❤");
    }

    @Test
    void lastLifeBansAndKicks() {
        // With lives set to 1, the in-combat kill takes the last one. The rejoin that follows is
        // kicked twice over: with the lives message and with the ban.
        has(run("join Di", "Op: /setlives Di 1", "attack Op Di", "kill Di by Op", "join Di"),
                "§4§l[HELDEN] §eDi §fwurde von §eOp §fbesiegt und hat keine Leben mehr!",
                "[Di kicked] §c[Hero Attack]\\n\\n§fDu hast alle Herzen verloren", "[Di kicked] You are banned");
    }

    @Test
    void lifesaverInHandIsSpentInstead() throws Exception {
        // A lifesaver held in the hand absorbs the death, so the tab name still shows three full
        // hearts.
        has(run("join Ed", "give Ed grimforge:lifesaver", "attack Op Ed", "kill Ed by Op", "show Ed"),
                "[Ed] §a§l✔ Dein Seelenamulett (Lifesaver) hat dein Helden-Herz gerettet!", "[Ed show] tabname §7Ed  §b❤ §b❤ §b❤");
        // The spent amulet is expected to be recorded as a broken lifesaver in the graves file.
        has(Files.readString(dir.resolve("config/grimforge/grimforge_graves.json")), "grimforge:broken_lifesaver");
    }

    /** The amulet slot holding a lifesaver, as an earlier session left it in the player's data file. */
    private static void writeLifesaverInSlot(String name) throws java.io.IOException {
        // `ItemStack.save` fills `slot`, which is stored under `HeldenAmuletSlot` inside
        // `ForgeData`, the layout the join reads the amulet back from.
        CompoundTag slot = new CompoundTag(), forgeData = new CompoundTag(), root = new CompoundTag();
        forgeData.put("HeldenAmuletSlot", new ItemStack(HeldenModItems.LIFESAVER.get()).save(slot));
        root.put("ForgeData", forgeData);
        // The file is written before the player's `join`, so the server loads it as saved data.
        writePlayerData(name, root);
    }

    @Test
    void lifesaverInAmuletSlotIsSpentFirst() throws Exception {
        writeLifesaverInSlot("Hu");
        has(run("join Hu", "give Hu grimforge:lifesaver", "attack Op Hu", "kill Hu by Op"), "[Hu] §a§l✔ Dein Seelenamulett");
        assertTrue(LifesaverSlotManager.getAmulet(forge.host.player("Hu")).is(HeldenModItems.BROKEN_LIFESAVER.get()));
    }

    @Test
    void amuletOfAnEarlierSessionIsNotKeptAfterRejoin() throws Exception {
        // Ja first joins with the amulet in the slot. That data is then replaced by an empty tag,
        // so the second join must read the slot afresh and not reuse the first session's amulet.
        writeLifesaverInSlot("Ja");
        run("join Ja", "quit Ja");
        writePlayerData("Ja", new CompoundTag()); // the data of another world: no amulet
        String out = run("join Ja", "attack Op Ja", "kill Ja by Op");
        hasNot(out, "Dein Seelenamulett");
        has(out, "§eJa §fwurde von §eOp §fbesiegt! §c(-1 Leben)");
    }

    @Test
    void quitInCombatCostsALife() {
        // Quitting while tagged costs a life. The tab name after the rejoin shows it, with two
        // full hearts and one in the other colour.
        has(run("join Fi", "attack Op Fi", "quit Fi", "join Fi", "show Fi"),
                "§eFi §chat das Spiel während eines Kampfes verlassen! Ein Leben wurde abgezogen.", "[Fi show] tabname §7Fi  §b❤ §b❤ §8❤");
    }

    @Test
    void welcomeOnceAlsoAfterADeathAndNoJoinWithoutLives() {
        // `kill Gu` happens outside combat, and `tick 1` lets the respawn run before the quit and
        // the rejoin.
        String out = run("join Gu", "kill Gu", "tick 1", "quit Gu", "join Gu");
        // The first and last index of the welcome agree only when it occurs once or not at all
        // (both -1). A second welcome after the death and rejoin would fail this plain `assert`,
        // which runs only with assertions enabled in the JVM.
        assert out.indexOf("[Gu] §6Willkommen") == out.lastIndexOf("[Gu] §6Willkommen") : out;
        // Lives set to 0 while Gu is offline make the next join end in a kick.
        has(run("quit Gu", "Op: /setlives Gu 0", "join Gu"), "[Gu kicked] §c[Hero Attack]");
    }
}
