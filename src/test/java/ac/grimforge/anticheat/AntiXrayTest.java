/*
 * Tests anti-xray mode 1 and mode 2 by driving the server through text commands and checking the
 * printed output, the captured packets and the real world state. The mode 1 test puts a recording
 * outbound handler at the head of a player's pipeline. This lets it compare the chunk the client
 * receives with the blocks the server holds. The mode 2 tests scan a 49 by 49 by 30 box of nether
 * around a player for planted ancient debris. All tests share the state set up once in @BeforeAll,
 * so each uses its own player names and switches to the mode it needs itself.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Anti-xray mode 1 (chunk interceptor, reveal on change) and mode 2 (fake ore traps). */
class AntiXrayTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception {
        // Runs once for the whole class, so the op Xadmin exists in every test; it issues the
        // /antixray commands and receives the mode 2 alert.
        boot();
        forge.run("join Xadmin op");
    }

    @Test
    void modeOneHidesEnclosedOresInSentChunksAndSendsRealStatesOnChange() {
        ServerLevel world = forge.host.levelByName("overworld");
        // The ore at 3 -60 0 is not enclosed; it checks that only enclosed ores are hidden, and it
        // is the block whose real state is re-sent after nearby changes.
        forge.run("Xadmin: /antixray mode 1", "setblock 3 -60 0 minecraft:diamond_ore");
        // An ore enclosed in stone on all six sides.
        for (String s : List.of("5 -41 5", "5 -39 5", "4 -40 5", "6 -40 5", "5 -40 4", "5 -40 6", "5 -40 5"))
            forge.run("setblock " + s + (s.equals("5 -40 5") ? " minecraft:diamond_ore" : " minecraft:stone"));

        // Xena joins after the blocks are placed, so her first chunk packets already carry the
        // hidden ore.
        forge.run("join Xena");
        List<String> names = forge.host.player("Xena").connection.connection.channel().pipeline().names();
        String handler = "grimforge_antixray_" + forge.host.player("Xena").getUUID();
        // The interceptor must sit directly in front of "packet_handler"; the full name list is
        // printed if it does not.
        assertEquals(names.indexOf("packet_handler") - 1, names.indexOf(handler), names.toString());
        // What leaves the pipeline after the interceptor: the chunk packet Xena's client gets for chunk 0 0.
        List<ClientboundLevelChunkWithLightPacket> sent = new ArrayList<>();
        // Outbound writes travel from tail to head, so a handler added first sees each packet
        // after the interceptor has rewritten it.
        forge.host.player("Xena").connection.connection.channel().pipeline().addFirst(new ChannelOutboundHandlerAdapter() {
            @Override
            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
                // Only the chunk at 0 0 is kept; super.write still passes every packet on so the
                // client is not starved.
                if (msg instanceof ClientboundLevelChunkWithLightPacket p && p.getX() == 0 && p.getZ() == 0) sent.add(p);
                super.write(ctx, msg, promise);
            }
        });

        // The chunk packets go out during this tick, which is what makes sent.get(0) exist below.
        assertTrue(forge.run("tick").contains("[Xena packet] ClientboundLevelChunkWithLightPacket x25"));
        // Y -40 takes the deepslate list's entry 40 % 2: deepslate, in the packet only; the exposed ore stays.
        assertEquals(Blocks.DEEPSLATE, sent.get(0).getBlockState(new BlockPos(5, -40, 5)).getBlock());
        assertEquals(Blocks.DIAMOND_ORE, sent.get(0).getBlockState(new BlockPos(3, -60, 0)).getBlock());
        // The world keeps the real ore; the replacement lives only in the packet.
        assertEquals(Blocks.DIAMOND_ORE, world.getBlockState(new BlockPos(5, -40, 5)).getBlock());
        // Breaking a face neighbour exposes the ore, so its real state is sent as a block update.
        assertTrue(forge.run("break Xena 4 -40 5").contains("[Xena packet] ClientboundBlockUpdatePacket 5, -40, 5 minecraft:diamond_ore"));

        String real = "[Xena packet] ClientboundBlockUpdatePacket 3, -60, 0 minecraft:diamond_ore";
        // 2 -61 0 is one step off on both x and y from the ore at 3 -60 0, yet the change still
        // re-sends the ore's real state.
        assertTrue(forge.run("break Xena 2 -61 0").contains(real));
        // A placement at 4 -59 1, diagonal on all three axes, triggers the same re-send as a
        // break.
        assertTrue(forge.run("setblock 4 -59 1 minecraft:stone").contains(real));
        // A break five blocks away on x produces no block update packet at all in the output.
        assertFalse(forge.run("break Xena -2 -61 0").contains("ClientboundBlockUpdatePacket"));
    }

    @Test
    void modeTwoPlantsFakeOresBelowY55AndBreakingOneAlertsAdmins() throws Exception {
        ServerLevel nether = forge.host.levelByName("nether");
        // The 100 ticks give the mode time to plant fakes around Miner, who stands on the
        // netherrack floor.
        forge.run("Xadmin: /antixray mode 2", "join Miner", "tp Miner 0.5 31 0.5 nether", "tick 100");
        // The planted fake ore nearest to the miner (the netherrack floor runs from Y 1 to 30).
        BlockPos fake = null, miner = new BlockPos(0, 31, 0);
        for (int i = 0; i < 49 * 49 * 30; i++) {
            // i walks the box with x = i % 49 - 24, z = i / 49 % 49 - 24 and y = 1 + i / 2401; for
            // example, i = 2401 gives -24 2 -24 and the last i gives 24 30 24.
            BlockPos p = new BlockPos(i % 49 - 24, 1 + i / (49 * 49), i / 49 % 49 - 24);
            // Keeps the debris with the smallest squared distance to 0 31 0; on a tie the first
            // one found stays.
            if (nether.getBlockState(p).is(Blocks.ANCIENT_DEBRIS) && (fake == null || p.distSqr(miner) < fake.distSqr(miner))) fake = p;
        }
        assertTrue(fake != null, "no fake ore planted");

        String at = fake.getX() + " " + fake.getY() + " " + fake.getZ();
        String out = forge.run("break Miner " + at);
        // The alert carries the exact coordinates and the counter #1, the first suspicion for
        // Miner.
        assertTrue(out.contains("[Xadmin] §c§l[GrimForge] §eMiner §chat ein verstecktes Fake-Erz bei §b[X: " + fake.getX()
                + " Y: " + fake.getY() + " Z: " + fake.getZ() + "] §cabgebaut! (X-Ray Verdacht #1)"), out);
        assertTrue(nether.getBlockState(fake).isAir());
        String alert = "X-Ray Fake Ore Trap ausgelöst bei X: " + fake.getX() + " Y: " + fake.getY();
        // The webhook body is matched on X and Y only.
        assertTrue(forge.webhookBodies(2).stream().anyMatch(b -> b.contains(alert)));

        // A real block breaks normally.
        out = forge.run("break Miner 0 30 0");
        assertFalse(out.contains("Fake-Erz"), out);
        assertTrue(nether.getBlockState(new BlockPos(0, 30, 0)).isAir());
    }

    @Test
    void leavingModeTwoPutsTheReplacedBlocksBack() {
        ServerLevel nether = forge.host.levelByName("nether");
        // Digger stands far from Miner's area, so the scan box 36..84 on x and z finds fakes
        // planted for Digger.
        forge.run("Xadmin: /antixray mode 2", "join Digger", "tp Digger 60.5 31 60.5 nether", "tick 100");
        List<BlockPos> fakes = new ArrayList<>();
        for (int i = 0; i < 49 * 49 * 30; i++) {
            BlockPos p = new BlockPos(i % 49 + 36, 1 + i / (49 * 49), i / 49 % 49 + 36);
            if (nether.getBlockState(p).is(Blocks.ANCIENT_DEBRIS)) fakes.add(p);
        }
        assertFalse(fakes.isEmpty(), "no fake ore planted");

        // Switching back to mode 1 plus one tick must restore every recorded fake to netherrack,
        // the block it replaced here.
        forge.run("Xadmin: /antixray mode 1", "tick");
        for (BlockPos p : fakes) assertEquals(Blocks.NETHERRACK, nether.getBlockState(p).getBlock(), p.toString());
    }
}
