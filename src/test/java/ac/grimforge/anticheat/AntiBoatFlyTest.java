package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Anti-boat-fly: a boat kept in the air is set back and its rider dismounted; at VL 15 it is removed, the rider kicked. */
class AntiBoatFlyTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception {
        boot();
        forge.run("join Badmin op");
    }

    @Test
    void boatInTheAirIsSetBackThenRemovedAndRiderKicked() throws Exception {
        // The boat starts on water, so its first ticks are supported and gather no air time.
        forge.run("join Rider", "setblock 0 -50 0 minecraft:water", "spawn minecraft:boat 0.5 -50 0.5 Flieger",
                "use Rider 0 -50 0", "tick 5");
        // 15 ticks in the air are allowed; then +3 a tick: VL 3 is reported, VL 6 sets back and dismounts.
        String out = forge.run("tp Flieger 0.5 -45 0.5", "tick 17", "show Rider");
        assertTrue(out.contains("[Badmin] §c§l[Anti-BoatFly] §eRider §7nutzt Boat-Fly! §8[VL: 3]"), out);
        assertTrue(out.contains("[Badmin] §c§l[Anti-BoatFly] §eRider §7nutzt Boat-Fly! §8[VL: 6]"), out);
        // Set back onto the water block, at y -49.50.
        assertTrue(out.contains("[Rider show] position 0.50 -49.50 0.50"), out);
        // The rider is dismounted at the setback.
        assertTrue(forge.host.player("Rider").getVehicle() == null);
        // Ticks 16 and 17 exceed the 15 allowed: VL 3 then 6, and the setback flag is posted to
        // the webhook.
        assertTrue(webhookGot("Anti-BoatFly Flag für Rider (AirTicks: 17, DeltaY: 0.000, VL: 6)"));

        out = "";
        // Each round lifts the re-mounted boat again. By the third, VL reaches 15, so the boat is
        // removed and the rider kicked.
        for (int i = 0; i < 3; i++) out += forge.run("tp Flieger 0.5 -45 0.5", "use Rider 0 -45 0", "tick");
        assertTrue(out.contains("[Rider kicked] §c[GrimForge AntiCheat]\\n\\n§fBoat-Fly / Vehicle-Noclip Exploit erkannt."), out);
        assertFalse(StreamSupport.stream(forge.host.levelByName("overworld").getAllEntities().spliterator(), false)
                .anyMatch(e -> e.hasCustomName() && e.getCustomName().getString().equals("Flieger")));
    }

    @Test
    void aFallingBoatWithTwoRidersIsNotFlagged() {
        forge.run("join Ria", "join Rob", "setblock 30 -50 30 minecraft:water", "spawn minecraft:boat 30.5 -50 30.5 Doppel",
                "use Ria 30 -50 30", "use Rob 30 -50 30", "tick 2");
        String out = "";
        // The boat falls 0.2 a tick, more than the 0.08 allowed, for 25 ticks.
        for (int i = 0; i < 25; i++) out += forge.run("tp Doppel 30.5 " + (-30 - i * 0.2) + " 30.5", "tick");
        // Two riders and a steady fall: a falling boat is not flagged as flying.
        assertFalse(out.contains("nutzt Boat-Fly"), out);
    }

    @Test
    void aFlagAfterTheLevelDecayedIsStillReported() {
        forge.run("join Rower", "setblock 40 -50 40 minecraft:water", "spawn minecraft:boat 40.5 -50 40.5 Ruderer",
                "use Rower 40 -50 40", "tick 5", "tp Ruderer 40.5 -45 40.5", "tick 17");
        // Set back to the water at VL 6: one tick there takes it to 5, so the next flag is VL 8.
        String out = forge.run("use Rower 40 -50 40", "tick", "tp Ruderer 40.5 -45 40.5", "tick 17");
        assertTrue(out.contains("[Badmin] §c§l[Anti-BoatFly] §eRower §7nutzt Boat-Fly! §8[VL: 8]"), out);
    }

    @Test
    void boatOnWaterDoesNotCount() {
        String out = forge.run("join Sailor", "setblock 20 -50 20 minecraft:water", "spawn minecraft:boat 20.5 -50 20.5 Schwimmer",
                "use Sailor 20 -50 20", "tick 40");
        // Floating on water never counts as air time, even over 40 ticks.
        assertFalse(out.contains("§eSailor §7nutzt Boat-Fly"), out);
        // No flag means the rider is never dismounted.
        assertTrue(forge.host.player("Sailor").getVehicle() != null);
    }
}
