package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

    /**
     * Only living zombies count, so a killed one still present in entities() does not inflate a
     * wave's size.
     */
    static List<Entity> zombies() { return entities().stream().filter(e -> e instanceof Zombie && e.isAlive()).toList(); }

    @Test
    void wavesUntilStopped() {
        // The actionbar count is checked against zombies() after the 15 ticks, so it must equal
        // the wave that just spawned.
        has(run("join Op op", "tp Op 50 -60 50", "Op: /event start", "tick 15"), "§e§lHERO EVENT GESTARTET",
                "[Op actionbar] §e⚔ " + zombies().size() + " Zombies übrig");
        String out = "";
        // Every living zombie is killed to clear the wave, and tick 30 gives the next wave time to
        // spawn.
        for (Entity z : zombies()) out += run("kill " + z.getStringUUID() + " by Op");
        out += run("tick 30");
        if (out.contains("§a§lSEELENAMULETT ERBEUTET!")) return; // the 1 % (boss 10 %) drop ended the event
        assertTrue(zombies().size() >= 6);
        has(out, "[Op actionbar] §e⚔ " + zombies().size() + " Zombies übrig");
        has(run("Op: /event stop"), "§4§lHERO EVENT GESTOPPT", "[Op] §a[Hero Attack] §fEvent gestoppt.");
        assertTrue(zombies().isEmpty());
    }

    /** Far from the spawn, the wave waits while no player is near (its chunks unloaded) and the stop removes it. */
    @Test
    void waveOutOfReachIsKeptNotRespawned() {
        run("join Mo op", "tp Mo 1000 -60 1000", "Mo: /event start", "tick 15");
        int wave = zombies().size();
        // The 60 ticks away from the spawn let that area go idle; on return the same wave must
        // still be there and no second wave added.
        run("tp Mo 0 -60 0", "tick 60", "tp Mo 1000 -60 1000", "tick 15");
        assertEquals(wave, zombies().size());
        has(run("Mo: /event stop"), "§4§lHERO EVENT GESTOPPT");
        assertTrue(zombies().isEmpty());
    }

    /** 1 % a zombie, 10 % the boss: cleared wave after wave, a lifesaver drops and ends the event (200 waves miss it with p < 1e-7). */
    @Test
    void lifesaverDropEndsTheEvent() {
        run("join Lu op", "tp Lu -50 -60 -50", "Lu: /event start Jagd", "tick 15");
        String out = "";
        // The loop stops once the drop message appears. out is reset each wave, so the asserts
        // only see the last wave's output.
        for (int wave = 0; wave < 200 && !out.contains("SEELENAMULETT ERBEUTET!"); wave++) {
            out = "";
            for (Entity z : zombies()) out += run("kill " + z.getStringUUID() + " by Lu");
            out += run("tick 30");
        }
        has(out, "§a§lSEELENAMULETT ERBEUTET!", "§aDas Event wurde damit erfolgreich beendet!");
        assertTrue(entities().stream().anyMatch(e -> e instanceof net.minecraft.world.entity.item.ItemEntity i
                && i.getItem().getItem() == ac.grimforge.anticheat.helden.HeldenModItems.LIFESAVER.get()));
        assertTrue(zombies().isEmpty());
    }
}
