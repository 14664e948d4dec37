package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RankManager: the rank's scoreboard team at join and on a change; the rank prefix in chat. */
class RankEventTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    static String team(String name) { return forge.host.server().getScoreboard().getPlayersTeam(name).getName(); }

    @Test
    void joinPutsPlayerInRankTeamAndChatCarriesPrefix() {
        // The default rank has no prefix, so chat shows just the name and the separator.
        has(run("join Op op", "join Al", "Al: hello"), "[Op] <Al> §fAl §8» §fhello");
        assertEquals("gf_90_spieler", team("Al"));
        has(run("Op: /rank set Al VIP", "Al: hi"), "[Op] <Al> §e§l[VIP] §eAl §8» §fhi");
        // The team follows a rank change without a rejoin.
        assertEquals("gf_50_vip", team("Al"));
    }

    /** With DEV deleted, DEVELOPER is still a rank of its own: it can be set and shows in chat. */
    @Test
    void developerRankWorksAfterDevIsDeleted() {
        // Deleting DEV must leave DEVELOPER, its team and its chat prefix working.
        has(run("join Rex op", "join Uli", "Rex: /rank delete DEV", "Rex: /rank set Uli DEVELOPER", "Uli: moin"),
                "[Rex] <Uli> §e§l[Dev] §eUli §8» §fmoin");
        assertEquals("gf_12_developer", team("Uli"));
    }
}
