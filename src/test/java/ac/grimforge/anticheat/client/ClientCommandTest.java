/*
 * Boots the client harness once for the class and drives it with console-style lines through
 * forge.run, checking the text they print and, for /fps, the live client options read from
 * Minecraft.getInstance(). All tests share one server, and leave() empties its player list after
 * each test so that no player carries over into the next.
 */
package ac.grimforge.anticheat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import ac.grimforge.anticheat.ForgeCase;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client's /fps command, the clan key and a controlled mob's strike on a left click into the air, under the --client
 * start (the first player online is the local one).
 */
class ClientCommandTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { bootClient(); }

    @AfterEach
    void leave() {
        // Loops over a copy so that quits which drop players from the server's list cannot disturb
        // the iteration.
        for (var p : List.copyOf(forge.host.server().getPlayerList().getPlayers())) forge.run("quit " + p.getGameProfile().getName());
    }

    @Test
    void fpsBoostChangesTheOptionsAndPutsThemBack() {
        Options opt = Minecraft.getInstance().options;
        // The starting distance, kept to check both the cap while boosted and the restore
        // afterwards.
        int render = opt.renderDistance().get();
        String out = forge.run("join Fia", "Fia: /fps on", "Fia: /fps status");
        assertTrue(out.contains("[Fia] §a§l  ⚡ FPS BOOST AKTIVIERT ⚡"));
        assertTrue(out.contains("[Fia] §e✦ FPS Boost: §a§lAKTIV"));
        // The boost caps the distance at 6: a starting 12 becomes 6, while a starting 4 stays 4.
        assertEquals(Math.min(render, 6), opt.renderDistance().get());
        // The restore check further down expects FANCY again, so this test relies on the client
        // starting in FANCY.
        assertEquals(GraphicsStatus.FAST, opt.graphicsMode().get());

        // the mistake: on while on changes nothing, so the saved options stay the real ones
        out = forge.run("Fia: /fps on");
        assertTrue(out.contains("[Fia] §e[FPS Boost] §fIst bereits §aAKTIV§f!"));
        assertFalse(out.contains("AKTIVIERT"));

        // Both messages appear, so bare /fps turned the boost off here and the following /fps off
        // only reports that it is already off.
        out = forge.run("Fia: /fps", "Fia: /fps off");
        assertTrue(out.contains("[Fia] §e§l  ⚡ FPS BOOST DEAKTIVIERT ⚡"));
        assertTrue(out.contains("[Fia] §7  ✦ Renderdistanz: §f" + render + " Chunks"));
        assertTrue(out.contains("[Fia] §e[FPS Boost] §fIst bereits §cAUS§f!"));
        assertEquals(render, opt.renderDistance().get());
        assertEquals(GraphicsStatus.FANCY, opt.graphicsMode().get());
    }

    @Test
    void clanKeyOpensTheClanMenuOnTheServer() {
        String out = forge.run("join Kai", "key Kai i", "tick");
        assertTrue(out.contains("[Kai menu] §6§l✦ CLAN ÜBERSICHT ✦"));
        assertTrue(out.contains("[Kai menu] 49: minecraft:nether_star x1 \"§a§l[+ Clan erstellen]\""));
    }

    @Test
    void aLeftClickIntoTheAirLetsTheControlledMobStrike() {
        // Yaw 0 faces +Z, so Lea, at the spot where the zombie she controls was spawned, looks at
        // Bob two blocks south.
        forge.run("join Lea op", "join Bob", "tp Lea 600 -60 600", "tp Bob 600 -60 602", "spawn minecraft:zombie 600 -60 600 Zed",
                "Lea: /controlmob zombie", "tp Lea 600 -60 600 0 0", "tick 2");
        String out = forge.run("swing Lea", "tick", "show Bob");
        assertTrue(out.contains("[Bob packet] ClientboundAnimatePacket"));
        // Bob drops from 20 to 17, a 3-point strike; the output string is the failure message.
        assertTrue(out.contains("[Bob show] health 17.0/20.0"), out);
    }
}
