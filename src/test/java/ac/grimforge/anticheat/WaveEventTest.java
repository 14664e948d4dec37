package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DungeonWaveEventManager: waves of zombies, a new wave when one is cleared (unless a lifesaver ended it), the stop. */
class WaveEventTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    static List<Entity> zombies() { return entities().stream().filter(e -> e instanceof Zombie && e.isAlive()).toList(); }

    @Test
    void wavesUntilStopped() {
        has(run("join Op op", "tp Op 50 -60 50", "Op: /event start", "tick 15"), "§e§lHERO EVENT GESTARTET",
                "[Op actionbar] §e⚔ " + zombies().size() + " Zombies übrig");
        String out = "";
        for (Entity z : zombies()) out += run("kill " + z.getStringUUID() + " by Op");
        out += run("tick 30");
        if (out.contains("§a§lSEELENAMULETT ERBEUTET!")) return; // the 1 % (boss 10 %) drop ended the event
        assertTrue(zombies().size() >= 6);
        has(out, "[Op actionbar] §e⚔ " + zombies().size() + " Zombies übrig");
        has(run("Op: /event stop"), "§4§lHERO EVENT GESTOPPT", "[Op] §a[Hero Attack] §fEvent gestoppt.");
        assertTrue(zombies().isEmpty());
    }
}
