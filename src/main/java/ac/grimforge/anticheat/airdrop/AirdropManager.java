/*
 * Runs a recurring loot-chest event on a Forge server. Once per minute of server ticks, if no drop
 * is active and an hour has passed since the last one, it picks a random overworld surface spot,
 * places a filled chest there, points the event compass at it, hands compasses to online players
 * and writes the position and time to a JSON file. Breaking the chest announces the finder and
 * clears the drop, which removes the chest, the compass target and the compasses of online
 * players. All state sits in static fields shared by the handler methods, and register must run
 * before ticks so that load restores a saved drop.
 */
package ac.grimforge.anticheat.airdrop;

import ac.grimforge.anticheat.util.GrimForgePaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Manages the Airdrop system with Event Compass
 */
public class AirdropManager {

    /**
     * Holds the active drop's coordinates, if any, and the last spawn time; save rewrites it after
     * every spawn or clear, and load reads it once at registration.
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_airdrops.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Keyed by player UUID; giveEventCompass adds entries, while compass removal, logout and
     * clearAirdrop take them out.
     */
    private static final Map<UUID, ItemStack> AIRDROP_COMPASSES = new ConcurrentHashMap<>();

    /**
     * Null means no drop is active; the tick handler spawns only while it is null and draws
     * particles only while it is set.
     */
    private static BlockPos currentAirdropPos = null;
    /**
     * Wall-clock milliseconds of the last spawn; with no saved file it stays 0, so the first spawn
     * check already passes the one-hour (3,600,000 ms) interval.
     */
    private static long lastAirdropTime = 0;
    private static final long AIRDROP_INTERVAL_MS = 3600000;
    /**
     * Counts END-phase ticks since start; the spawn check runs when it is a multiple of 1200,
     * about once a minute at 20 ticks per second.
     */
    private static int tickCounter = 0;
    private static int particleCounter = 0;

    /**
     * The handlers are instance methods, so an instance must be put on the bus; calling this twice
     * would register two instances and handle every event twice.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(new AirdropManager());
        load();
    }

    public static void spawnAirdrop(ServerLevel level, BlockPos pos) {
        // Clearing first keeps at most one airdrop chest in the world and strips the old compasses
        // before new ones are handed out.
        if (currentAirdropPos != null) clearAirdrop(level);

        currentAirdropPos = pos.immutable();
        lastAirdropTime = System.currentTimeMillis();

        // Flag 3 updates neighbours and sends the change to clients; the chest block entity exists
        // only after placement, which is why it is looked up afterwards.
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof ChestBlockEntity chest) fillAirdropChest(chest);

        ac.grimforge.anticheat.helden.EventCompassItem.setEventLocation(pos,
            level.dimension().location().getPath(), "§6Airdrop Supply Drop");

        // A player without an empty slot gets only a warning and no compass.
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) giveEventCompass(player);

        level.getServer().getPlayerList().broadcastSystemMessage(
            net.minecraft.network.chat.Component.literal("§6§l[AIRDROP] §fEin Supply Drop ist gelandet! §eNutze deinen Event Kompass!"), false);

        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            player.playNotifySound(SoundEvents.ENDER_DRAGON_GROWL, SoundSource.MASTER, 0.8f, 1.0f);
        }
        save();
    }

    /**
     * Loot is six fixed stacks, three to five picks from the twenty utility stacks and three
     * independent 1-in-10 bonus rolls, so at most 6 + 5 + 3 = 14 stacks, which fits within the 27
     * slots the copy loop allows.
     */
    private static void fillAirdropChest(ChestBlockEntity chest) {
        java.util.Random rand = new java.util.Random();
        List<ItemStack> loot = new ArrayList<>();

        // nextInt(n) yields 0 to n-1, so for example iron is 8 + 0..7 = 8 to 15 ingots and gold 4
        // to 9.
        loot.add(new ItemStack(Items.IRON_INGOT, 8 + rand.nextInt(8)));
        loot.add(new ItemStack(Items.GOLD_INGOT, 4 + rand.nextInt(6)));
        loot.add(new ItemStack(Items.DIAMOND, 2 + rand.nextInt(3)));
        loot.add(new ItemStack(Items.COOKED_BEEF, 8 + rand.nextInt(8)));
        loot.add(new ItemStack(Items.GOLDEN_APPLE, 1 + rand.nextInt(2)));
        loot.add(new ItemStack(Items.EXPERIENCE_BOTTLE, 8 + rand.nextInt(12)));

        List<ItemStack> utilityPool = new ArrayList<>();
        utilityPool.add(new ItemStack(Items.ENDER_PEARL, 4 + rand.nextInt(4)));
        utilityPool.add(new ItemStack(Items.OBSIDIAN, 8 + rand.nextInt(8)));
        utilityPool.add(new ItemStack(Items.ANVIL, 1));
        utilityPool.add(new ItemStack(Items.ENCHANTING_TABLE, 1));
        utilityPool.add(new ItemStack(Items.ENDER_CHEST, 1));
        utilityPool.add(new ItemStack(Items.SHULKER_BOX, 1));
        utilityPool.add(new ItemStack(Items.CRAFTING_TABLE, 2));
        utilityPool.add(new ItemStack(Items.FURNACE, 2));
        utilityPool.add(new ItemStack(Items.BLAST_FURNACE, 1));
        utilityPool.add(new ItemStack(Items.SMITHING_TABLE, 1));
        utilityPool.add(new ItemStack(Items.GRINDSTONE, 1));
        utilityPool.add(new ItemStack(Items.BEACON, 1));
        utilityPool.add(new ItemStack(Items.RESPAWN_ANCHOR, 1));
        utilityPool.add(new ItemStack(Items.LODESTONE, 1));
        utilityPool.add(new ItemStack(Items.TNT, 8 + rand.nextInt(8)));
        utilityPool.add(new ItemStack(Items.FLINT_AND_STEEL, 1));
        utilityPool.add(new ItemStack(Items.WATER_BUCKET, 2));
        utilityPool.add(new ItemStack(Items.LAVA_BUCKET, 2));
        utilityPool.add(new ItemStack(Items.SCAFFOLDING, 16 + rand.nextInt(32)));
        utilityPool.add(new ItemStack(Items.HOPPER, 4 + rand.nextInt(4)));

        // Shuffling and then taking the first utilityCount entries picks distinct items with no
        // repeats; 3 + nextInt(3) gives 3, 4 or 5.
        Collections.shuffle(utilityPool);
        int utilityCount = 3 + rand.nextInt(3);
        for (int i = 0; i < Math.min(utilityCount, utilityPool.size()); i++) {
            loot.add(utilityPool.get(i));
        }

        if (rand.nextInt(10) == 0) loot.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 1));
        if (rand.nextInt(10) == 0) loot.add(new ItemStack(Items.NETHERITE_SCRAP, 1));
        if (rand.nextInt(10) == 0) loot.add(new ItemStack(Items.TOTEM_OF_UNDYING, 1));

        // The shuffle scatters the fixed items among the rest, then stacks fill slots 0, 1, 2 and
        // so on in that order.
        Collections.shuffle(loot);
        for (int i = 0; i < Math.min(loot.size(), 27); i++) {
            chest.setItem(i, loot.get(i));
        }
    }

    public static void giveEventCompass(ServerPlayer player) {
        ItemStack compass = new ItemStack(ac.grimforge.anticheat.helden.HeldenModItems.EVENT_COMPASS.get());

        // getFreeSlot returns a negative value when no slot is empty, so the compass is only added
        // when it cannot fail for lack of space.
        if (player.getInventory().getFreeSlot() >= 0) {
            player.getInventory().add(compass);
            AIRDROP_COMPASSES.put(player.getUUID(), compass);
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§b[AIRDROP] §fDu hast einen §b✦ Event Kompass §ferhalten!"));
        } else {
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§c[AIRDROP] Dein Inventar ist voll! Mach Platz für den Event Kompass!"));
        }
    }

    public static void clearAirdrop(ServerLevel level) {
        // Does nothing when no drop is active, so callers may invoke it unconditionally, as
        // spawnAirdrop does.
        if (currentAirdropPos == null) return;
        // Replacing the chest with air also removes any loot still inside it.
        level.setBlock(currentAirdropPos, Blocks.AIR.defaultBlockState(), 3);
        currentAirdropPos = null;
        ac.grimforge.anticheat.helden.EventCompassItem.clearEventLocation();
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) removeEventCompass(player);
        AIRDROP_COMPASSES.clear();
        save();
    }

    public static void removeEventCompass(ServerPlayer player) {
        // Walks every slot index the inventory reports and removes every compass found, not just
        // the first one.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (isEventCompass(stack)) player.getInventory().setItem(i, ItemStack.EMPTY);
        }
        AIRDROP_COMPASSES.remove(player.getUUID());
    }

    public static boolean isEventCompass(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return stack.is(ac.grimforge.anticheat.helden.HeldenModItems.EVENT_COMPASS.get());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires this event at both the start and end of each tick; filtering to END advances
        // the counters once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        tickCounter++;

        if (currentAirdropPos != null) {
            particleCounter++;
            // Every 10 ticks it sends 50 smoke and 50 flame particles in a 2-by-2 column centred
            // on the chest, reaching up to 10 and 8 blocks above it; only the overworld is used,
            // the one dimension spawns happen in.
            if (particleCounter >= 10) {
                particleCounter = 0;
                ServerLevel overworld = server.getLevel(Level.OVERWORLD);
                if (overworld != null) {
                    for (int i = 0; i < 50; i++) {
                        double offsetX = (Math.random() - 0.5) * 2.0;
                        double offsetZ = (Math.random() - 0.5) * 2.0;
                        overworld.sendParticles(ParticleTypes.LARGE_SMOKE, currentAirdropPos.getX() + 0.5 + offsetX,
                            currentAirdropPos.getY() + 1 + Math.random() * 10.0, currentAirdropPos.getZ() + 0.5 + offsetZ, 1, 0, 0.5, 0, 0.02);
                        overworld.sendParticles(ParticleTypes.FLAME, currentAirdropPos.getX() + 0.5 + offsetX,
                            currentAirdropPos.getY() + 1 + Math.random() * 8.0, currentAirdropPos.getZ() + 0.5 + offsetZ, 1, 0, 0.3, 0, 0.01);
                    }
                }
            }
        }

        // Because the check runs only every 1200 ticks, a new drop can appear up to a minute after
        // the hour has passed; a failed location search simply waits for the next check.
        if (tickCounter % 1200 == 0) {
            long now = System.currentTimeMillis();
            if (currentAirdropPos == null && (now - lastAirdropTime) >= AIRDROP_INTERVAL_MS) {
                ServerLevel overworld = server.getLevel(Level.OVERWORLD);
                if (overworld != null) {
                    BlockPos randomPos = findRandomAirdropLocation(overworld);
                    if (randomPos != null) spawnAirdrop(overworld, randomPos);
                }
            }
        }
    }

    /**
     * Tries up to 50 random columns with x and z in -2000..1999. WORLD_SURFACE gives the height
     * just above the topmost non-air block, so pos is normally the first air block. A spot is
     * accepted at heights 61 to 119 with a solid block below; otherwise null is returned.
     */
    private static BlockPos findRandomAirdropLocation(ServerLevel level) {
        java.util.Random rand = new java.util.Random();
        for (int attempts = 0; attempts < 50; attempts++) {
            int x = rand.nextInt(4000) - 2000;
            int z = rand.nextInt(4000) - 2000;
            int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z);
            if (y > 60 && y < 120) {
                BlockPos pos = new BlockPos(x, y, z);
                if (level.getBlockState(pos.below()).isSolid() && level.getBlockState(pos).isAir()) return pos;
            }
        }
        return null;
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only a break at the exact chest position counts; the messages need a ServerPlayer, but
        // the drop is cleared whenever the level is a ServerLevel.
        if (currentAirdropPos != null && event.getPos().equals(currentAirdropPos)) {
            if (event.getPlayer() instanceof ServerPlayer player) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§a§l[AIRDROP] §fDu hast den Airdrop gefunden! §6Legendary Loot erhalten!"));
                player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
                if (player.getServer() != null) {
                    player.getServer().getPlayerList().broadcastSystemMessage(
                        net.minecraft.network.chat.Component.literal("§6§l[AIRDROP] §e" + player.getGameProfile().getName() + " §fhat den Airdrop gefunden!"), false);
                }
            }
            if (event.getLevel() instanceof ServerLevel level) clearAirdrop(level);
        }
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Players joining while a drop is active receive a compass through the same free-slot
            // rule as at spawn time.
            if (currentAirdropPos != null) {
                giveEventCompass(player);
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§6§l[AIRDROP] §fEin aktiver Airdrop ist auf der Map! §eNutze deinen Event Kompass!"));
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the map entry is dropped here; a compass in the inventory stays with the player.
        if (event.getEntity() instanceof ServerPlayer player) AIRDROP_COMPASSES.remove(player.getUUID());
    }

    @SubscribeEvent
    public void onItemDrop(net.minecraftforge.event.entity.item.ItemTossEvent event) {
        // A tossed compass is deleted as an entity, and any other compasses the player still holds
        // are removed as well.
        if (isEventCompass(event.getEntity().getItem())) {
            event.getEntity().discard();
            if (event.getPlayer() instanceof ServerPlayer player) {
                removeEventCompass(player);
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§c[AIRDROP] Event Kompass entfernt!"));
            }
        }
    }

    private static void save() {
        try {
            // The x, y and z keys are written only while a drop is active, and load uses their
            // presence to decide whether a drop must be restored.
            if (!FILE.getParentFile().exists()) FILE.getParentFile().mkdirs();
            Map<String, Object> data = new java.util.HashMap<>();
            if (currentAirdropPos != null) {
                data.put("x", currentAirdropPos.getX());
                data.put("y", currentAirdropPos.getY());
                data.put("z", currentAirdropPos.getZ());
            }
            data.put("lastTime", lastAirdropTime);
            try (java.io.Writer writer = new java.io.OutputStreamWriter(new java.io.FileOutputStream(FILE), java.nio.charset.StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    private static void load() {
        if (!FILE.exists()) return;
        try (java.io.Reader reader = new java.io.InputStreamReader(new FileInputStream(FILE), java.nio.charset.StandardCharsets.UTF_8)) {
            // An untyped Gson parse returns every number as a Double, which is why each value is
            // cast and converted; millisecond timestamps are exact in a double well below 2^53.
            Map<String, Object> data = GSON.fromJson(reader, Map.class);
            if (data != null) {
                if (data.containsKey("x") && data.containsKey("y") && data.containsKey("z")) {
                    int x = ((Double) data.get("x")).intValue();
                    int y = ((Double) data.get("y")).intValue();
                    int z = ((Double) data.get("z")).intValue();
                    currentAirdropPos = new BlockPos(x, y, z);
                    // Airdrops only land in the overworld, so the compass target is restored there.
                    ac.grimforge.anticheat.helden.EventCompassItem.setEventLocation(currentAirdropPos,
                        Level.OVERWORLD.location().getPath(), "§6Airdrop Supply Drop");
                }
                if (data.containsKey("lastTime")) lastAirdropTime = ((Double) data.get("lastTime")).longValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any read, parse or cast failure hands the file to keepUnreadable; fields set before
            // the failure keep their new values, and the rest keep their defaults.
            GrimForgePaths.keepUnreadable(FILE);
        }
    }
}
