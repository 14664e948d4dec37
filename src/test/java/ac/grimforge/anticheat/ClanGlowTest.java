/*
 * Tests that clan mates see each other glowing while outsiders do not, sent as entity data every
 * 10 ticks. It also checks that stale member names in the seeded clan file are replaced at login.
 */
package ac.grimforge.anticheat;

import static net.minecraft.server.players.PlayerList.offlineId;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ClanGlowManager: clan mates glow for each other only; ClanManager refreshes the names at login. */
class ClanGlowTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception {
        // offlineId gives the UUIDs that the joining players Gu and Ha will have, so the seeded
        // clan lists them; the names OldGu and OldHa are stale on purpose.
        String gu = offlineId("Gu").toString(), ha = offlineId("Ha").toString();
        boot("grimforge_clans.json", "[{\"id\": \"c1\", \"name\": \"Wolves\", \"tag\": \"WOLV\", \"owner\": \"" + gu
                + "\", \"ownerName\": \"OldGu\", \"members\": [\"" + gu + "\", \"" + ha + "\"], \"memberNames\": {\"" + gu
                + "\": \"OldGu\", \"" + ha + "\": \"OldHa\"}}]");
    }

    @Test
    void clanMatesGlowForEachOtherEveryTenTicks() throws Exception {
        run("join Gu", "join Ha", "join Iv");
        int gu = forge.host.player("Gu").getId(), ha = forge.host.player("Ha").getId();
        String out = run("tick 10");
        // Data index 0 holds the entity flag byte; 64 is the glowing bit, sent only between the
        // clan mates Gu and Ha, while Iv and Gu get 0 for each other.
        has(out, "[Gu packet] ClientboundSetEntityDataPacket " + ha + " 0=64", "[Ha packet] ClientboundSetEntityDataPacket " + gu + " 0=64",
                "[Iv packet] ClientboundSetEntityDataPacket " + gu + " 0=0", "[Gu packet] ClientboundSetEntityDataPacket "
                + forge.host.player("Iv").getId() + " 0=0");
        // No entity data in the next 9 ticks shows the update runs every 10 ticks.
        hasNot(run("tick 9"), "SetEntityData");
        String file = Files.readString(dir.resolve("config/grimforge/grimforge_clans.json"));
        // After login the owner and member names read Gu and Ha.
        has(file, "\"ownerName\": \"Gu\"", ": \"Ha\"");
    }
}
