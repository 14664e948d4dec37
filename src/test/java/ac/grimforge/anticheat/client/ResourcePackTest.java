package ac.grimforge.anticheat.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import ac.grimforge.anticheat.ForgeCase;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server's pack request, sent 1.5 s (wall-clock) after a join, is answered by the local client with the packs
 * given at join. One tick per test, so neither the client's own 20-tick resend nor the 60-tick rescan comes in.
 */
class ResourcePackTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { bootClient(); }

    @AfterEach
    void leave() {
        for (var p : List.copyOf(forge.host.server().getPlayerList().getPlayers())) forge.run("quit " + p.getGameProfile().getName());
    }

    private static String joinAndAnswer(String join) throws InterruptedException {
        String out = forge.run(join);
        // 1700 ms outlasts the 1.5 s delay before the server's pack request, so the following tick
        // carries the client's answer.
        Thread.sleep(1700);
        // The join output is kept so that a kick reported by either run is seen.
        return out + forge.run("tick");
    }

    @Test
    void allowedPacksAreStoredForPlayerinfo() throws Exception {
        String out = joinAndAnswer("join Pia op packs=Faithful") + forge.run("Pia: /playerinfo Pia");
        assertFalse(out.contains("[Pia kicked]"));
        // Three packs: the two built-in ones plus Faithful, given at join.
        assertTrue(out.contains("[Pia] §7Aktive Resourcepacks (§e3§7): §fDefault§7, §fMod Resources§7, §fFaithful"));
        assertTrue(out.contains("[Pia] §7Verfügbare Resourcepacks (§e3§7): §fDefault§7, §fMod Resources§7, §fFaithful"));
    }

    @Test
    void aBannedPackGetsThePlayerKicked() throws Exception {
        String out = joinAndAnswer("join Rex packs=Faithful,XRay_Ultimate");
        // The banned pack is reported twice, once as active and once as available.
        assertTrue(out.contains("[Rex kicked] §c§lGrimForge AntiCheat\\n\\n§fVerbotenes Resourcepack erkannt:\\n"
                + "§eXRay_Ultimate [ACTIVE], XRay_Ultimate [AVAILABLE]\\n\\n§7Entferne das Resourcepack und verbinde dich erneut."));
        assertTrue(forge.host.player("Rex") == null);
    }
}
