package ac.grimforge.anticheat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A grave written to grimforge_graves.json before a restart is claimed after it. */
class GraveRestartTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception {
        boot("grimforge_graves.json", "{\"minecraft:overworld_5_-60_5\": {\"ownerUuid\": \""
                + net.minecraft.server.players.PlayerList.offlineId("Ka") + "\", \"ownerName\": \"Ka\", \"dimension\": "
                + "\"minecraft:overworld\", \"x\": 5, \"y\": -60, \"z\": 5, \"itemNbtList\": [\"{id:\\\"minecraft:diamond\\\",Count:3b}\"]}}");
    }

    @Test
    void graveKeptAcrossRestart() {
        has(run("setblock 5 -60 5 grimforge:gravestone", "join Ka", "tp Ka 5 -60 7", "use Ka 5 -60 5", "show Ka"),
                "Du hast alle Items aus deinem Grabstein erfolgreich geborgen!", "[Ka show] inventory 0: minecraft:diamond x3");
    }
}
