/*
 * Checks two mod items end to end. The event compass reports the distance to the event set by
 * /setevent, first in chat and then in the action bar. The custom spawn egg summons a named Hero
 * Zombie that drops a Lifesaver when a player kills it.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ac.grimforge.anticheat.helden.HeldenModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** EventCompassItem and CustomZombieSpawnEggItem. */
class HeldenItemsTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void eventCompassAnswersAndShowsTheWay() {
        run("join Op op", "tp Op 30 -60 0", "Op: /setevent Fest", "join Al", "give Al grimforge:event_compass");
        // The event sits at 30,-60,0, where Op stood; the 29 blocks are measured from Al's
        // position, and the same value reappears in the action bar after 20 ticks.
        has(run("use Al", "tick 20"), "[Al] §e[Hero Attack] §bFest §fist §e29 Blöcke §fentfernt! §7[30, -60, 0]", "[Al actionbar] §b✦ Fest §7| §a29 Blöcke §b✦");
    }

    @Test
    void heroZombieFromTheEggDropsALifesaver() {
        has(run("join Bo", "give Bo grimforge:custom_zombie_spawn_egg", "use Bo 0 -61 0"), "[Bo] §c[Hero Attack] §fEin §c§lHero Zombie §fwurde beschworen!");
        // The zombie is found by its custom name; killing it by UUID with Bo named as the killer
        // is what triggers the drop message and the item.
        Entity zombie = entities().stream().filter(e -> e.hasCustomName() && e.getCustomName().getString().contains("Hero Zombie")).findFirst().get();
        has(run("kill " + zombie.getStringUUID() + " by Bo"), "§6[HELDEN] §cEin §c§lHero Zombie §fwurde besiegt und hat ein §bSeelenamulett (Lifesaver) §fgedroppt!");
        assertTrue(entities().stream().anyMatch(e -> e instanceof ItemEntity i && i.getItem().is(HeldenModItems.LIFESAVER.get())));
    }
}
