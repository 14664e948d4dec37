package ac.grimforge.anticheat.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import ac.grimforge.anticheat.ForgeHost;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's pack request (every 60 ticks) is answered by the local client with the packs given at join. */
class ResourcePackTest {
    @TempDir
    static Path dir;
    static ForgeHost forge;

    @BeforeAll
    static void start() throws Exception { forge = new ForgeHost(dir, true); }

    @AfterAll
    static void stop() { forge.close(); }

    @AfterEach
    void leave() {
        for (var p : List.copyOf(forge.host.server().getPlayerList().getPlayers())) forge.run("quit " + p.getGameProfile().getName());
    }

    @Test
    void allowedPacksAreStoredForPlayerinfo() {
        String out = forge.run("join Pia op packs=Faithful", "tick 60", "Pia: /playerinfo Pia");
        assertFalse(out.contains("[Pia kicked]"));
        assertTrue(out.contains("[Pia] §7Aktive Resourcepacks (§e3§7): §fDefault§7, §fMod Resources§7, §fFaithful"));
        assertTrue(out.contains("[Pia] §7Verfügbare Resourcepacks (§e3§7): §fDefault§7, §fMod Resources§7, §fFaithful"));
    }

    @Test
    void aBannedPackGetsThePlayerKicked() {
        String out = forge.run("join Rex packs=Faithful,XRay_Ultimate", "tick 60");
        assertTrue(out.contains("[Rex kicked] §c§lGrimForge AntiCheat\\n\\n§fVerbotenes Resourcepack erkannt:\\n"
                + "§eXRay_Ultimate [ACTIVE], XRay_Ultimate [AVAILABLE]\\n\\n§7Entferne das Resourcepack und verbinde dich erneut."));
        assertTrue(forge.host.player("Rex") == null);
    }
}
