/*
 * Tests taking over a player or a mob and stopping again. The controller is moved to the target
 * and switched to creative. The controller's later moves carry the target within two ticks, and
 * stopping returns the controller to the position and game mode they had before.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /grim control, /control, /puppet and /grim controlmob, /controlmob: take over a player or mob, and stop. */
class ControlCommandTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void controlAPlayerAndStop() {
        run("join Nia op", "join Oto", "tp Oto 20 -60 20");
        assertTrue(run("Nia: /grim control Nia").contains("[Nia] §c[GrimControl] Du kannst dich nicht selbst kontrollieren!"));
        // Nia jumps to Oto at 20 -60 20; after Nia moves to 25 -60 22, two ticks are enough for
        // Oto to follow.
        String out = run("Nia: /control Oto", "show Nia", "tp Nia 25 -60 22", "tick 2", "show Oto");
        assertTrue(out.contains("[Nia] §a§l[GrimControl] §fVolle Kontrolle über §e§lOto §aaktiviert!"));
        assertTrue(out.contains("[Nia show] position 20.00 -60.00 20.00") && out.contains("[Nia show] gamemode creative"));
        assertTrue(out.contains("[Oto show] position 25.00 -60.00 22.00"));
        out = run("Nia: /puppet stop", "show Nia");
        assertTrue(out.contains("[Nia] §a[GrimControl] §fKontrolle erfolgreich beendet. Zurück an deiner Position."));
        // Nia ends back in survival at the position she had before taking control.
        assertTrue(out.contains("[Nia show] position 0.50 -60.00 0.50") && out.contains("[Nia show] gamemode survival"));
        // With no target the command only prints its usage.
        assertTrue(run("Nia: /grim control").contains("[Nia] §e[GrimControl] Verwendung: §f/grim control <spieler>"));
    }

    @Test
    void controlTheNearestMobAndStop() {
        // Pam is moved far from spawn, so only the mobs spawned here count.
        run("join Pam op", "tp Pam 500 -60 500");
        assertTrue(run("Pam: /controlmob nearest 5").contains("[Pam] §c[GrimControl] Kein passender Mob im Umkreis von 5 Blöcken gefunden!"));
        // The zombie stands about 4.2 blocks from Pam and the cow about 8.5; "cow" picks by type,
        // not by distance.
        String out = run("spawn minecraft:zombie 503 -60 503 Zed", "spawn minecraft:cow 506 -60 506 Kuh", "Pam: /controlmob cow",
                "tp Pam 510 -60 512", "tick 2");
        assertTrue(out.contains("[Pam] §a§l[GrimControl] §fVolle Kontrolle über Mob §e§lKuh §7(cow) §aaktiviert!"));
        Entity cow = null;
        for (Entity e : forge.host.levelByName("overworld").getAllEntities())
            if (e.hasCustomName() && e.getCustomName().getString().equals("Kuh")) cow = e;
        // The cow followed Pam to x 510.
        assertEquals(510.0, cow.getX(), 0.01);
        // After stopping, Pam is back at 500 -60 500, where Zed is the nearest mob within 20; the
        // position shown comes after the bare /grim controlmob.
        out = run("Pam: /controlmob stop", "Pam: /grim controlmob nearest 20", "Pam: /grim controlmob", "show Pam");
        assertTrue(out.contains("[Pam] §a[GrimControl] §fMob-Kontrolle beendet. Zurück an deiner Ausgangsposition."));
        assertTrue(out.contains("Volle Kontrolle über Mob §e§lZed §7(zombie) §aaktiviert!"));
        assertTrue(out.contains("[Pam show] position 500.00 -60.00 500.00"));
    }
}
