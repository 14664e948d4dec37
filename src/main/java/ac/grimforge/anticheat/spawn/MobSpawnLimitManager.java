package ac.grimforge.anticheat.spawn;

import ac.grimforge.anticheat.config.GrimConfig;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Überwacht Spawn-Events von Mobs.
 * Wendet die Spawn-Multiplikatoren an und verhindert, dass mehr Mobs als
 * konfiguriert im selben Chunk spawnen.
 */
public class MobSpawnLimitManager {

    /**
     * Shared by every spawn event; percentages are rolled with nextInt(100), giving values 0 to
     * 99.
     */
    private static final Random RANDOM = new Random();

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new MobSpawnLimitManager());
    }

    @SubscribeEvent
    public void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // Read before the server-level check, so a value of 0 or less skips only the chunk limit
        // and still lets the multipliers run.
        int max = GrimConfig.get().getMaxMobsPerChunk();

        // Spawns on anything other than a ServerLevel are left untouched, with no multiplier and
        // no limit.
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        double x = event.getX();
        double y = event.getY();
        double z = event.getZ();

        // --- FRIENDLY SPAWN MULTIPLIER (Passive/Animals) ---
        if (event.getEntity() instanceof Animal) {
            int friendlyPct = GrimConfig.get().getFriendlySpawnMultiplier();
            // Below 100 the value is the chance to keep the spawn. For example, 30 keeps 30 of 100
            // rolls and cancels the other 70.
            if (friendlyPct < 100) {
                // Prozentuale Chance, dass der Spawn abgebrochen wird (100% - x%)
                if (RANDOM.nextInt(100) >= friendlyPct) {
                    // Both flags are set, so the spawn is refused and the event is also cancelled.
                    event.setSpawnCancelled(true);
                    event.setCanceled(true);
                    return;
                }
            } else if (friendlyPct > 100) {
                // Bei mehr als 100% wird der Spawn mit der Zusatzchance ohne Chunk-Limit erlaubt
                int extraChance = friendlyPct - 100; // z.B. 150 -> 50% Chance
                // A passing roll returns early and skips the chunk limit below. For example, 150
                // skips it on 50 of 100 rolls, and 200 or more always skips it. Exactly 100
                // applies no multiplier.
                if (RANDOM.nextInt(100) < extraChance) {
                    return;
                }
            }
        }

        // --- CREATURE SPAWN MULTIPLIER (Feindliche Mobs/Monsters) ---
        if (event.getEntity() instanceof Monster) {
            // Same rules as the animal branch. Mobs that are neither Animal nor Monster go
            // straight to the chunk limit.
            int creaturePct = GrimConfig.get().getCreatureSpawnMultiplier();
            if (creaturePct < 100) {
                // Prozentuale Chance, dass der Spawn abgebrochen wird (100% - x%)
                if (RANDOM.nextInt(100) >= creaturePct) {
                    event.setSpawnCancelled(true);
                    event.setCanceled(true);
                    return;
                }
            } else if (creaturePct > 100) {
                // Bei mehr als 100% wird der Spawn mit der Zusatzchance ohne Chunk-Limit erlaubt
                int extraChance = creaturePct - 100;
                if (RANDOM.nextInt(100) < extraChance) {
                    return;
                }
            }
        }

        // A value of 0 or less turns the per-chunk cap off.
        if (max <= 0) return;

        // Berechne Chunk-Bounds des Spawn-Orts
        ChunkPos chunkPos = new ChunkPos(BlockPos.containing(x, y, z));

        // Zähle alle Mobs im Chunk über die gesamte Bauhöhe
        AABB chunkBox = new AABB(
                chunkPos.getMinBlockX(), level.getMinBuildHeight(), chunkPos.getMinBlockZ(),
                chunkPos.getMaxBlockX() + 1, level.getMaxBuildHeight(), chunkPos.getMaxBlockZ() + 1
        );

        // Counts every Mob in the column, of any kind, not only the type being spawned.
        List<Mob> mobsInChunk = level.getEntitiesOfClass(Mob.class, chunkBox);
        
        // At or above the cap the spawn is refused. For example, with max 10 and 10 mobs already
        // in the column, the eleventh is cancelled.
        if (mobsInChunk.size() >= max) {
            // Blockiere diesen Spawn
            event.setSpawnCancelled(true);
            event.setCanceled(true);
        }
    }
}
