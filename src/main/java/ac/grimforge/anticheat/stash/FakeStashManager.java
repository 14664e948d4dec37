package ac.grimforge.anticheat.stash;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Fake-Stash Falle (4×4×2 Diamanterz-Blöcke).
 * Wenn ein Spieler einen der Blöcke zerstört → Log-Warnung + Discord-Alert.
 */
public class FakeStashManager {

    // Set aller Block-Positionen (mit Dimension), die getrackt werden
    private static final Set<GlobalPos> FAKE_STASH_BLOCKS =
            Collections.synchronizedSet(new HashSet<>());

    // Registriert den Event-Handler
    public static void register() {
        // Positions are kept in a static set, so every instance shares the same trap blocks.
        MinecraftForge.EVENT_BUS.register(new FakeStashManager());
    }

    /**
     * Erstellt den 4×4×2 Honeypot an der angegebenen Basis-Position.
     * @return Anzahl gesetzter Blöcke
     */
    public static int createFakeStash(ServerLevel level, BlockPos origin) {
        // Every position is counted, including ones already tracked, so the result is always 32 (4
        // x 4 x 2).
        int count = 0;
        BlockState diaBlock = Blocks.DIAMOND_ORE.defaultBlockState();
        for (int x = 0; x < 4; x++) {
            for (int z = 0; z < 4; z++) {
                for (int y = 0; y < 2; y++) { // Falle hat 2 Ebenen Höhe
                    // The trap fills x and z from 0 to 3 and y from 0 to 1, relative to origin,
                    // overwriting whatever blocks were there.
                    BlockPos pos = origin.offset(x, y, z);
                    level.setBlock(pos, diaBlock, Block.UPDATE_ALL);
                    // The set stores the dimension with each position, so identical coordinates in
                    // another dimension do not match.
                    FAKE_STASH_BLOCKS.add(GlobalPos.of(level.dimension(), pos.immutable()));
                    count++;
                }
            }
        }
        AntiCheatMod.LOGGER.info("[GrimForge] 4x4 Fake-Stash erstellt bei: {} ({} Blöcke)", origin, count);
        return count;
    }

    /**
     * Entfernt alle aktiven Fake-Stash-Blöcke aus der Welt.
     */
    public static int clearAllFakeStashes(ServerLevel level) {
        int count = 0;
        // Iterating a synchronized set needs its lock held for the whole loop.
        synchronized (FAKE_STASH_BLOCKS) {
            for (GlobalPos tracked : FAKE_STASH_BLOCKS) {
                // Only positions in this level that still hold diamond ore are turned to air and
                // counted, yet the whole set is cleared, including positions in other levels.
                BlockPos pos = tracked.pos();
                if (tracked.dimension() == level.dimension() && level.getBlockState(pos).is(Blocks.DIAMOND_ORE)) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    count++;
                }
            }
            FAKE_STASH_BLOCKS.clear();
        }
        return count;
    }

    public static int getActiveBlockCount() {
        return FAKE_STASH_BLOCKS.size();
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        BlockPos pos = event.getPos();
        GlobalPos tracked = GlobalPos.of(player.level().dimension(), pos);
        // Breaks outside the tracked positions are ignored. Fake players that are not a
        // ServerPlayer are skipped as well.
        if (!FAKE_STASH_BLOCKS.contains(tracked)) return;

        // Event abbrechen (Block wird nicht in das Inventar des Spielers hinzugefügt!)
        event.setCanceled(true);
        // Each position raises only one alert, because it is untracked before the alert is sent.
        FAKE_STASH_BLOCKS.remove(tracked);

        // Block wirklich entfernen
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // The break was cancelled, so the block is set to air here instead, and nothing drops.
            serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }

        String playerName = player.getGameProfile().getName();
        String locationStr = "X: " + pos.getX() + " Y: " + pos.getY() + " Z: " + pos.getZ();

        // Log-Warnung in der Konsole
        AntiCheatMod.LOGGER.warn("[GrimForge] *** FAKE-STASH HONEYPOT TRIGGERED ***");
        AntiCheatMod.LOGGER.warn("[GrimForge]   Spieler: {} | Pos: {}",
                playerName, locationStr);

        // Discord-Alert auslösen
        DiscordWebhook.sendFakeStashAlert(
                GrimConfig.get().getWebhookUrl(),
                playerName,
                locationStr
        );
    }
}
