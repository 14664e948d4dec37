package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** NametagHider: a player with the invisibility effect is hidden, and back in the rank team once it runs out. */
class InvisibleNametagTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void invisiblePlayerIsHiddenAndBackWhenVisible() {
        // 2 s is 40 ticks; after 20 of them Ann is still invisible.
        run("join Ann", "effect Ann minecraft:invisibility 2", "tick 20");
        assertEquals("grimforge_hidden", forge.host.server().getScoreboard().getPlayersTeam("Ann").getName());
        // 60 ticks in all pass the 40, and Ann is back in her rank team.
        run("tick 40");
        assertEquals("gf_90_spieler", forge.host.server().getScoreboard().getPlayersTeam("Ann").getName());
    }
}
