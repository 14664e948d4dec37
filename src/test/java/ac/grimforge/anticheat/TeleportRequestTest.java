/*
 * Checks the teleport request cycle: sending, accepting with a countdown, denying, and a request
 * to oneself. It also checks the order in which `/accept` answers a duel and a teleport request
 * that are both pending.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /tpa, /accept, /deny; /accept answers a waiting duel request before a teleport request. */
class TeleportRequestTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void acceptedRequestTeleportsAfterCountdown() {
        String out = forge.run("join Tom", "join Uwe", "tp Uwe 30 -60 30", "Tom: /tpa Uwe", "Uwe: /accept", "tick 99", "show Tom");
        assertTrue(out.contains("[Tom] §9[TPA] §fTPA-Anfrage an §bUwe §fgesendet. (Gültig für 60s)"));
        assertTrue(out.contains("§eTom §fhat dir eine Teleport-Anfrage gesendet!\\n\\n  §a§l[ANNEHMEN]    §c§l[ABLEHNEN]"));
        assertTrue(out.contains("[Tom] §a[TPA] §eUwe §fhat deine TPA-Anfrage angenommen!"));
        assertTrue(out.contains("[Tom show] position 0.50 -60.00 0.50"));
        out = forge.run("tick", "show Tom");
        assertTrue(out.contains("[Tom actionbar] §a§l✨ GO! Teleportiert zu Uwe!"));
        assertTrue(out.contains("[Tom show] position 30.00 -60.00 30.00"));
    }

    @Test
    void deniedRequestIsGoneAndSenderIsTold() {
        // After `/deny` the request is gone, so the later `/accept` finds nothing pending.
        String out = forge.run("join Vera", "join Walt", "Vera: /tpa Walt", "Walt: /deny", "Walt: /accept");
        assertTrue(out.contains("[Vera] §c[TPA] §eWalt §chat deine TPA-Anfrage abgelehnt."));
        assertTrue(out.contains("[Walt] §cDu hast keine offenen oder gültigen TPA-Anfragen."));
    }

    @Test
    void acceptAnswersAWaitingDuelFirst() {
        String out = forge.run("join Xena", "join Yves", "join Zoe", "Xena: /tpa Zoe", "Yves: /duel Zoe", "Zoe: /accept");
        assertTrue(out.contains("[Zoe] \\n§6§l━━━━━━━━━━━━━ §a§lDUELL GESTARTET"));
        assertTrue(forge.run("Zoe: /accept").contains("[Xena] §a[TPA] §eZoe §fhat deine TPA-Anfrage angenommen!"));
    }

    @Test
    void requestToYourselfAndAcceptWithNothingPending() {
        // A request to oneself is refused and leaves nothing pending, so the `/accept` after it
        // gets the "no request" answer.
        String out = forge.run("join Otto", "Otto: /tpa Otto", "Otto: /accept");
        assertTrue(out.contains("[Otto] §cDu kannst dir nicht selbst eine TPA senden!"));
        assertTrue(out.contains("[Otto] §cDu hast keine offenen oder gültigen TPA-Anfragen."));
    }
}
