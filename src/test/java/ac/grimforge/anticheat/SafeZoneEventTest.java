/*
 * Checks when PvP is blocked: inside a safe zone and between clan mates. It also checks when PvP
 * is let through: with `/pvptime` on, or for players already in combat. The zone is set once at
 * boot, with radius 10 around (0,0).
 */
package ac.grimforge.anticheat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SafeZoneManager: no PvP in a zone or between clan mates, unless in combat or during /pvptime. */
class SafeZoneEventTest extends ForgeCase {
    /**
     * Leaves out the leading `[Name `, so each check adds the attacker's name in front.
     */
    static final String BLOCKED = "actionbar] §a§l🛡 SAFEZONE 🛡 §7PvP ist hier deaktiviert!";

    @BeforeAll
    static void up() throws Exception {
        boot();
        // Op stands at (0,0) when setting the zone, so its centre is there.
        run("join Op op", "tp Op 0 -60 0", "Op: /safezone set 10 spawn");
    }

    @Test
    void zoneBlocksPvpAndShowsEnterAndLeave() {
        has(run("join Al", "join Bo", "tp Al 3 -60 3", "tp Bo 100 -60 100", "tick 20"), "[Al actionbar] §a§l🛡 Du hast die SAFEZONE betreten!");
        // Bo stands outside the zone but is still blocked, because his victim Al is inside. Al's
        // health stays at 20.
        has(run("attack Bo Al", "show Al"), "[Bo " + BLOCKED, "[Al show] health 20.0/20.0");
        has(run("tp Al 50 -60 50", "tick 10"), "[Al actionbar] §c§l⚔ Du hast die SAFEZONE verlassen!");
    }

    @Test
    void pvpTimeLiftsTheZone() {
        run("join Cy", "join Di", "tp Cy 2 -60 2");
        // Health 19 shows that one point of damage landed while `/pvptime` was on.
        has(run("Op: /pvptime on", "attack Di Cy", "Op: /pvptime off", "show Cy"), "[Cy show] health 19.0/20.0");
    }

    @Test
    void combatLiftsTheZone() {
        // The first hit lands outside the zone and starts combat. Fi then moves to (1,1), inside
        // the zone.
        run("join Ed", "join Fi", "tp Ed 100 -60 102", "tp Fi 100 -60 100", "attack Ed Fi", "tp Fi 1 -60 1");
        // Health 18 after two hits shows that the second one landed even inside the zone.
        has(run("attack Ed Fi", "show Fi"), "[Fi show] health 18.0/20.0");
    }

    @Test
    void clanMatesCannotHitAnywhere() {
        // Gu and Ha stand at (200,200), well outside the zone, so only the clan rule can block the
        // hit. The `click` lines pick menu slots to create the clan and to ask to join it.
        run("join Gu", "join Ha", "tp Gu 200 -60 200", "tp Ha 200 -60 202", "Gu: /clan erstellen Wolves", "click Gu 10",
                "Ha: /clan", "click Ha 0", "Gu: /clan annehmen Ha");
        has(run("attack Gu Ha"), "[Gu actionbar] §c§l✖ Du kannst deine eigenen Clan-Mitglieder nicht angreifen!");
    }
}
