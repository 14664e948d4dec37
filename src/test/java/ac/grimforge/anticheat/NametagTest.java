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

    static String team(String name) {
        PlayerTeam t = forge.host.server().getScoreboard().getPlayersTeam(name);
        return t == null ? null : t.getName();
    }

    @Test
    void vanishedPlayerIsHiddenAndBackWhenVisible() {
        run("join Op op", "Op: /vanish", "tick 20");
        assertEquals("grimforge_hidden", team("Op"));
        has(run("join Al", "tick 6"), "[Al packet] ClientboundPlayerInfoRemovePacket");
        run("Op: /vanish", "tick 20");
        assertEquals("gf_90_spieler", team("Op"));
    }

    @Test
    void mobsDoNotTargetVanishedPlayers() {
        run("join Vo op", "join Bo", "Vo: /vanish", "spawn minecraft:zombie 3 -60 3 Zed", "attack Vo Zed");
        Mob zed = (Mob) entities().stream()
                .filter(e -> e.hasCustomName() && e.getCustomName().getString().equals("Zed")).findFirst().get();
        assertEquals(null, zed.getTarget());
        run("attack Bo Zed");
        assertEquals(forge.host.player("Bo"), zed.getTarget());
    }
}
