/*
 * Tests ItemBlockerManager with diamond swords and ender pearls banned at boot by an op. On the
 * next tick a non-op loses the banned sword and is warned, while the op keeps his. A non-op who
 * uses a banned pearl has the use cancelled and the pearls removed.
 */
package ac.grimforge.anticheat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ItemBlockerManager: a banned item leaves a survival player's inventory each tick and its use is cancelled; ops keep it. */
class ItemBlockerTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception {
        boot();
        run("join Op op", "Op: /itemblocker ban diamond_sword", "Op: /itemblocker ban ender_pearl");
    }

    @Test
    void bannedItemIsRemovedEachTickButOpsKeepIt() {
        // Dirt goes into slot 0 and pushes the sword to slot 1, so the absence of a slot-1 line
        // for Al means the sword is gone while the dirt stays.
        String out = run("join Al", "give Al minecraft:dirt", "give Al minecraft:diamond_sword", "give Op minecraft:diamond_sword", "tick", "show Al", "show Op");
        has(out, "[Al] §c§l[ItemBlocker] §eDiamond Sword §cist auf diesem Server verboten", "[Op show] inventory 0: minecraft:diamond_sword");
        hasNot(out, "[Al show] inventory 1");
    }

    @Test
    void useOfBannedItemIsCancelled() {
        has(run("join Bo", "give Bo minecraft:ender_pearl 4", "use Bo", "show Bo"), "[Bo] §c§l[ItemBlocker] §eEnder Pearl §cist verboten und wurde entfernt!");
        hasNot(run("show Bo"), "ender_pearl");
    }
}
