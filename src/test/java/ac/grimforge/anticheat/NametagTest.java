/*
 * Checks how vanishing moves a player between scoreboard teams, which packets other players get,
 * and whether mobs may target the vanished player. Each test runs script lines on one shared
 * server and reads teams or entities straight from it.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** NametagHider and VanishManager: hidden name tags, late joiners, mobs. */
class NametagTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    /**
     * Returns null when the player is in no team, so an assertion can show that case rather than
     * throw.
     */
    static String team(String name) {
        PlayerTeam t = forge.host.server().getScoreboard().getPlayersTeam(name);
        return t == null ? null : t.getName();
    }

    @Test
    void vanishedPlayerIsHiddenAndBackWhenVisible() {
        // `tick 20` gives the server time to move Op into the hidden team before the check.
        run("join Op op", "Op: /vanish", "tick 20");
        assertEquals("grimforge_hidden", team("Op"));
        // Al joins while Op is hidden and so gets a packet that removes Op from the player list.
        has(run("join Al", "tick 6"), "[Al packet] ClientboundPlayerInfoRemovePacket");
        run("Op: /vanish", "tick 20");
        // Leaving vanish puts Op back in the team of its rank.
        assertEquals("gf_90_spieler", team("Op"));
    }

    /** Leaving vanish spawns the player only for those who track it: not in another dimension nor far away. */
    @Test
    void unvanishSpawnsOnlyForTrackingPlayers() {
        // Kim stays near the spawn. Nea is in the nether and Fay is 2000 blocks away, so neither
        // tracks Ivo.
        run("join Ivo op", "join Kim", "join Nea", "join Fay", "tp Nea 0 -60 0 nether", "tp Fay 2000 -60 2000", "tick 2",
                "Ivo: /vanish", "tick 5");
        // The second `/vanish` switches it off, and only the output of that step is checked for
        // add-player packets.
        String out = run("Ivo: /vanish", "tick 5");
        has(out, "[Kim packet] ClientboundAddPlayerPacket");
        hasNot(out, "[Nea packet] ClientboundAddPlayerPacket");
        hasNot(out, "[Fay packet] ClientboundAddPlayerPacket");
    }

    @Test
    void mobsDoNotTargetVanishedPlayers() {
        run("join Vo op", "join Bo", "Vo: /vanish", "spawn minecraft:zombie 3 -60 3 Zed", "attack Vo Zed");
        // Zed is found by its custom name among all entities, and the cast assumes the zombie is a
        // `Mob`.
        Mob zed = (Mob) entities().stream()
                .filter(e -> e.hasCustomName() && e.getCustomName().getString().equals("Zed")).findFirst().get();
        // Being hit by the vanished Vo leaves the zombie with no target.
        assertEquals(null, zed.getTarget());
        run("attack Bo Zed");
        // A hit from the visible Bo makes Bo the target.
        assertEquals(forge.host.player("Bo"), zed.getTarget());
    }
}
