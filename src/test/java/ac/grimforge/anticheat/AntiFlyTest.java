package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Anti-fly: hovering gains violation levels, is set back to the ground, reported every 4th level, kicked at 20. */
class AntiFlyTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception {
        boot();
        forge.run("join Fadmin op");
    }

    @Test
    void hoveringIsSetBackReportedAndKicked() throws Exception {
        forge.run("join Hover", "tick");
        // 20 ticks in the air are allowed; then +2 a tick: VL 4 is reported, VL 6 is set back to the ground.
        String out = forge.run("tp Hover 0.5 -50 0.5", "tick 22");
        assertTrue(out.contains("[Fadmin] §c§l[Anti-Fly] §eHover §7schwebt/fliegt! §8[VL: 4]"), out);
        // Right after the flag the player is still in the air; the setback appears one tick later.
        assertTrue(forge.run("show Hover").contains("position 0.50 -50.00 0.50"));
        // Set back to the ground below at y -60.
        assertTrue(forge.run("tick", "show Hover").contains("[Hover show] position 0.50 -60.00 0.50 minecraft:overworld"));
        // 22 air ticks: ticks 21 and 22 exceed the 20 allowed, giving VL 2 then 4.
        assertTrue(webhookGot("Anti-Fly Flag für Hover (AirTicks: 22, DeltaY: 0.000, VL: 4)"));

        // Each new hover is set back at once; VL 8, 12, 16 are reported, VL 20 is kicked.
        out = "";
        // One flag per round: 6 + 7 × 2 = 20, which reaches the kick level.
        for (int i = 0; i < 7; i++) out += forge.run("tp Hover 0.5 -50 0.5", "tick 21");
        assertTrue(out.contains("§eHover §7schwebt/fliegt! §8[VL: 16]"), out);
        assertTrue(out.contains("[Hover kicked] §c[GrimForge AntiCheat]\\n\\n§fUnerlaubtes Fliegen / Hover-Cheat erkannt."), out);
    }

    @Test
    void violationsDecayOneStepEveryTwoSecondsOnTheGround() throws Exception {
        // VL 6 sets back to the ground (the join spot).
        forge.run("join Lander", "tick", "tp Lander 20.5 -50 20.5", "tick 23");
        // Decay is measured in wall-clock time, so real seconds must pass, not only ticks.
        Thread.sleep(2100);
        // Ten ticks on the ground take one step: VL 5. The next hover's first flag (VL 7) sets back at once.
        String out = forge.run("tick 10", "tp Lander 20.5 -50 20.5", "tick 21", "show Lander");
        assertTrue(out.contains("[Lander show] position 0.50 -60.00 0.50"), out);
    }

    @Test
    void swimmingInTheAirIsLegitimate() {
        String out = forge.run("join Swimmer", "tick", "setblock 10 -50 10 minecraft:water", "tp Swimmer 10.5 -50 10.5", "tick 40",
                "show Swimmer");
        assertFalse(out.contains("§eSwimmer §7schwebt"), out);
        // Still at -50: legitimate flight is never set back.
        assertTrue(out.contains("[Swimmer show] position 10.50 -50.00 10.50"), out);
    }
}
