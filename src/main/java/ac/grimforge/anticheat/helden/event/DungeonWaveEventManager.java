/*
 * Runs a single zombie-wave event around a point snapped to the world surface. startEvent records
 * the center, sets the compass target, gives compasses to online players, spawns the first group
 * and announces the coordinates. Once per server tick, the handler drops UUIDs of dead zombies and
 * spawns a new group as soon as none are left. When a tracked zombie dies, a random roll can drop
 * a lifesaver, and that drop ends the event through stopEvent. All handlers share the static
 * fields, and register must run so that the instance-level @SubscribeEvent methods receive Forge
 * events.
 */
package ac.grimforge.anticheat.helden.event;

import ac.grimforge.anticheat.helden.HeldenModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class DungeonWaveEventManager {

    /**
     * The tick handler only does work in ACTIVE_WAVE, and isEventRunning treats every value other
     * than IDLE as a running event.
     */
    public enum EventState {
        IDLE,
        ACTIVE_WAVE,
        WAVE_BREAK
    }

    /**
     * All event state is static, so only one event can run per server, and starting again
     * overwrites the running one (its living zombies are discarded first).
     */
    private static EventState state = EventState.IDLE;
    /**
     * The surface-snapped center, or null when no event runs; the tick handler and
     * spawnFreshZombies return early while it is null.
     */
    private static BlockPos eventCenter = null;
    /**
     * The level used to spawn zombies and to look them up by UUID; stopEvent leaves it set, so its
     * final broadcast can still reach the server after the other state is cleared.
     */
    private static ServerLevel eventLevel = null;
    /**
     * Holds only the path of the dimension id, for example "overworld" for minecraft:overworld,
     * and is passed on to the compass target.
     */
    private static String currentDimension = "overworld";
    private static int currentWave = 0;
    private static final int MAX_WAVES = 10;
    private static int breakTicksLeft = 0;
    private static int checkTicks = 0;
    /**
     * Holds the UUIDs of the current zombie group only, because spawnFreshZombies clears it before
     * each new group; an empty set after pruning is what triggers the next group.
     */
    private static final Set<UUID> activeWaveMobs = ConcurrentHashMap.newKeySet();
    /**
     * Chest positions added by placeEndRewardChest; stopEvent turns each one back into air if it
     * still holds a chest.
     */
    private static final List<BlockPos> temporaryChestPositions = new ArrayList<>();

    /**
     * Registers an instance because the handlers below are instance methods, although all the
     * state they read is static.
     */
    public static void register() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.register(new DungeonWaveEventManager());
    }

    public static boolean isEventRunning() {
        return state != EventState.IDLE;
    }

    public static int getCurrentWave() {
        return currentWave;
    }

    /**
     * Only the X and Z of groundCenter are used, and Y is replaced by the surface height, so (100,
     * 5, -40) with a surface of 72 becomes (100, 72, -40). A null name falls back to the default
     * title.
     */
    public static void startEvent(ServerLevel level, BlockPos groundCenter, String name) {
        // Living zombies of an event still running are discarded before their UUIDs are dropped.
        discardLivingWaveMobs();
        eventLevel = level;
        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, groundCenter.getX(), groundCenter.getZ());
        eventCenter = new BlockPos(groundCenter.getX(), surfaceY, groundCenter.getZ());
        // Sets the compass target before the state changes and before compasses are handed out, so
        // every compass given below already has a location.
        currentDimension = level.dimension().location().getPath();
        currentWave = 0;
        activeWaveMobs.clear();
        temporaryChestPositions.clear();

        // Setzt die Ziel-Koordinaten im Event Kompass System
        ac.grimforge.anticheat.helden.EventCompassItem.setEventLocation(eventCenter, currentDimension, name != null ? name : "Helden Wave Event");
        state = EventState.ACTIVE_WAVE;

        // Verteilt den Event-Kompass an alle aktuell online befindlichen Spieler
        if (level.getServer() != null) {
            for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
                giveEventCompassIfMissing(player);
            }
        }

        // Must come after eventLevel and eventCenter are assigned, because spawnFreshZombies does
        // nothing while either is null.
        spawnFreshZombies();

        // Sende globale Start-Nachricht an alle Spieler
        level.getServer().getPlayerList().broadcastSystemMessage(
                Component.literal("\n§6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 §e§lHERO EVENT GESTARTET §6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n" +
                        "§fEin Monster-Wellen-Event wurde gestartet!\n" +
                        "§e§l📍 KOORDINATEN: §bX: " + eventCenter.getX() + " §7| §bY: " + eventCenter.getY() + " §7| §bZ: " + eventCenter.getZ() + "\n" +
                        "§e⚔ Zombies haben eine §b1% Chance§e ein §bSeelenamulett (Lifesaver) §ezu droppen!\n" +
                        "§b✦ Alle Spieler haben einen Event-Kompass erhalten!\n" +
                        "§7Lauft zu den Koordinaten oder folgt eurem §bEvent-Kompass§7!\n" +
                        "§6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"), false);
    }

    /**
     * Scans every slot the inventory container reports and stops at the first EventCompassItem, so
     * a player never gets a second compass. A full inventory makes add return false, and the
     * compass is then dropped at the player's position. The message and sound only play when a
     * compass was actually given.
     */
    private static void giveEventCompassIfMissing(ServerPlayer player) {
        if (player == null) return;
        boolean hasCompass = false;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (!item.isEmpty() && item.getItem() instanceof ac.grimforge.anticheat.helden.EventCompassItem) {
                hasCompass = true;
                break;
            }
        }
        if (!hasCompass) {
            ItemStack compass = new ItemStack(HeldenModItems.EVENT_COMPASS.get());
            boolean added = player.getInventory().add(compass);
            if (!added) {
                player.drop(compass, false);
            }
            player.sendSystemMessage(Component.literal("§b✦ Du hast einen Event-Kompass für das aktive Event erhalten!"));
            player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8f, 1.0f);
        }
    }

    /**
     * Unlike the give method, this does not stop at the first match: it clears every slot holding
     * a compass. Compasses lying on the ground or stored in containers are not touched.
     */
    private static void removeEventCompass(ServerPlayer player) {
        if (player == null) return;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (!item.isEmpty() && item.getItem() instanceof ac.grimforge.anticheat.helden.EventCompassItem) {
                player.getInventory().setItem(i, ItemStack.EMPTY);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // Players who join during an event get a compass; the missing-check keeps players who kept
        // theirs from getting a duplicate.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (isEventRunning()) {
                giveEventCompassIfMissing(player);
            }
        }
    }


    /** Discards the tracked wave zombies that are still alive in the event's level. */
    private static void discardLivingWaveMobs() {
        // The UUID set is left as it is here, and the callers clear it afterwards. getEntity only
        // returns entities the level currently holds.
        if (eventLevel == null) return;
        for (UUID mobUuid : activeWaveMobs) {
            net.minecraft.world.entity.Entity entity = eventLevel.getEntity(mobUuid);
            if (entity != null && entity.isAlive()) {
                entity.discard(); // Entfernt die Mobs sofort spurlos
            }
        }
    }

    /**
     * Returns false only when there is nothing to stop: the state is IDLE, there is no center, and
     * the compass has no location. Every other case runs the cleanup and returns true, so a second
     * call in a row returns false. The death handler passes false because it sends its own
     * message.
     */
    public static boolean stopEvent(boolean broadcast) {
        if (state == EventState.IDLE && eventCenter == null && !ac.grimforge.anticheat.helden.EventCompassItem.hasEvent()) return false;
        // Setting IDLE first makes the tick handler return early from the next tick onward, while
        // the cleanup continues.
        state = EventState.IDLE;
        currentWave = 0;

        if (eventLevel != null) {
            // Bereinigt etwaige verbliebene und noch lebende Event-Zombies im Level
            discardLivingWaveMobs();

            // Bereinigt die temporäre Truhe vom Ende des Events
            for (BlockPos chestPos : temporaryChestPositions) {
                // A position is only cleared if it still holds a chest, so a block a player has
                // put there since is left alone. Flag 2 sends the change to clients.
                if (eventLevel.getBlockState(chestPos).is(Blocks.CHEST)) {
                    eventLevel.setBlock(chestPos, Blocks.AIR.defaultBlockState(), 2);
                }
            }

            // Nimmt allen Spielern auf dem Server den Event-Kompass wieder ab
            if (eventLevel.getServer() != null) {
                for (ServerPlayer player : eventLevel.getServer().getPlayerList().getPlayers()) {
                    removeEventCompass(player);
                }
            }
        }

        // Cleared after discardLivingWaveMobs, which needs these UUIDs, and cleared even when
        // eventLevel is null.
        activeWaveMobs.clear();
        temporaryChestPositions.clear();
        eventCenter = null;
        // After this call, hasEvent no longer reports an event, which is part of how a repeated
        // stopEvent call detects that there is nothing left to stop.
        ac.grimforge.anticheat.helden.EventCompassItem.clearEventLocation();


        if (broadcast && eventLevel != null && eventLevel.getServer() != null) {
            eventLevel.getServer().getPlayerList().broadcastSystemMessage(
                    Component.literal("\n§c§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 §4§lHERO EVENT GESTOPPT §c§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n" +
                            "§cDas aktive Monster-Wellen Event wurde beendet.\n" +
                            "§6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"), false);
        }
        return true;
    }

    @SubscribeEvent
    public void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent event) {
        // The tick event fires in both START and END phases; filtering on END makes the body run
        // once per server tick.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (state == EventState.IDLE) return;
        if (eventLevel == null || eventCenter == null) return;
        net.minecraft.server.MinecraftServer server = eventLevel.getServer();
        if (server == null) return;

        if (state == EventState.ACTIVE_WAVE) {
            checkTicks++;
            // Pruning runs every 15 ticks, not every tick, so each pass costs one entity lookup
            // per tracked UUID. checkTicks only advances during ACTIVE_WAVE and is never reset, so
            // the check phase carries over between events. It waits while the entities at the
            // center are not loaded, since getEntity cannot find a living mob in an unloaded chunk.
            if (checkTicks % 15 == 0 && eventLevel.areEntitiesLoaded(new net.minecraft.world.level.ChunkPos(eventCenter).toLong())) {
                // Entities that died or were discarded make getEntity return null or not alive,
                // so each of them drops out of the set.
                activeWaveMobs.removeIf(uuid -> {
                    net.minecraft.world.entity.Entity ent = eventLevel.getEntity(uuid);
                    return ent == null || !ent.isAlive();
                });

                // An empty set after pruning means every zombie of the group is dead or gone, so
                // the next group spawns within the same check.
                if (activeWaveMobs.isEmpty()) {
                    // Sofortiges Nachspawnen bei komplett besiegter Welle
                    spawnFreshZombies();
                } else {
                    int remaining = activeWaveMobs.size();
                    // 3600 is 60 squared, so only players within 60 blocks of the center see the
                    // action-bar count, the same radius as the boss announcement.
                    for (ServerPlayer player : eventLevel.getPlayers(p -> p.distanceToSqr(eventCenter.getX(), eventCenter.getY(), eventCenter.getZ()) <= 3600)) {
                        player.displayClientMessage(Component.literal("§e⚔ " + remaining + " Zombies übrig"), true);
                    }
                }
            }
        }

    }

    /**
     * Each group has 6 to 10 zombies (nextInt(5) gives 0 to 4), and one call in ten on average
     * also spawns a boss. Clearing the set first means only this new group is tracked.
     */
    private static void spawnFreshZombies() {
        if (eventLevel == null || eventCenter == null) return;
        activeWaveMobs.clear();
        Random rand = new Random();

        int mobCount = 6 + rand.nextInt(5);
        boolean spawnBoss = rand.nextInt(10) == 0;

        for (int i = 0; i < mobCount; i++) {
            // Offsets run from -12 to 12, a 25 by 25 square; for a center X of 100 and nextInt
            // returning 0, the zombie spawns at X 88.
            int dx = rand.nextInt(25) - 12;
            int dz = rand.nextInt(25) - 12;
            // Each column gets its own surface height, so zombies stand on the ground even where
            // the terrain differs from the center.
            int y = eventLevel.getHeight(Heightmap.Types.WORLD_SURFACE, eventCenter.getX() + dx, eventCenter.getZ() + dz);
            BlockPos spawnPos = new BlockPos(eventCenter.getX() + dx, y, eventCenter.getZ() + dz);

            Zombie zombie = EntityType.ZOMBIE.create(eventLevel);
            if (zombie != null) {
                // Adding 0.5 places the zombie in the middle of the block column, and the yaw is
                // random between 0 and 360 degrees.
                zombie.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, rand.nextFloat() * 360.0F, 0.0F);
                // Keeps tracked zombies from despawning when players are far away.
                zombie.setPersistenceRequired();
                // The attribute is set before setHealth because setHealth clamps to the current
                // maximum; the boss's 60 would otherwise be cut down to 20.
                zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0);
                zombie.setHealth(20.0F);

                ItemStack helmet = new ItemStack(Items.LEATHER_HELMET);
                // The Unbreakable tag keeps the helmet from wearing out, and a zombie wearing a
                // helmet does not burn in daylight.
                helmet.getOrCreateTag().putBoolean("Unbreakable", true);
                zombie.setItemSlot(EquipmentSlot.HEAD, helmet);

                // A drop chance of 0 in every slot means the event gear is never dropped on death.
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    zombie.setDropChance(slot, 0.0F);
                }

                eventLevel.addFreshEntity(zombie);
                activeWaveMobs.add(zombie.getUUID());
            }
        }

        if (spawnBoss) {
            // Boss offsets run from -5 to 4, which keeps it closer to the center than the normal
            // zombies.
            int dx = rand.nextInt(10) - 5;
            int dz = rand.nextInt(10) - 5;
            int y = eventLevel.getHeight(Heightmap.Types.WORLD_SURFACE, eventCenter.getX() + dx, eventCenter.getZ() + dz);
            BlockPos spawnPos = new BlockPos(eventCenter.getX() + dx, y, eventCenter.getZ() + dz);

            Zombie boss = EntityType.ZOMBIE.create(eventLevel);
            if (boss != null) {
                boss.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, rand.nextFloat() * 360.0F, 0.0F);
                boss.setPersistenceRequired();
                // The death handler detects a boss by the text "Boss" in this name, and a boss
                // gets a 10% drop chance instead of 1%.
                boss.setCustomName(Component.literal("§4§lHero Boss Zombie"));
                boss.setCustomNameVisible(true);
                boss.getAttribute(Attributes.MAX_HEALTH).setBaseValue(60.0);
                boss.setHealth(60.0F);

                ItemStack bossHelm = new ItemStack(Items.DIAMOND_HELMET);
                bossHelm.getOrCreateTag().putBoolean("Unbreakable", true);
                ItemStack bossChest = new ItemStack(Items.DIAMOND_CHESTPLATE);
                bossChest.getOrCreateTag().putBoolean("Unbreakable", true);
                ItemStack bossLegs = new ItemStack(Items.DIAMOND_LEGGINGS);
                bossLegs.getOrCreateTag().putBoolean("Unbreakable", true);
                ItemStack bossBoots = new ItemStack(Items.DIAMOND_BOOTS);
                bossBoots.getOrCreateTag().putBoolean("Unbreakable", true);

                boss.setItemSlot(EquipmentSlot.HEAD, bossHelm);
                boss.setItemSlot(EquipmentSlot.CHEST, bossChest);
                boss.setItemSlot(EquipmentSlot.LEGS, bossLegs);
                boss.setItemSlot(EquipmentSlot.FEET, bossBoots);
                boss.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));

                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    boss.setDropChance(slot, 0.0F);
                }

                eventLevel.addFreshEntity(boss);
                activeWaveMobs.add(boss.getUUID());
                // The radius of 60 is squared inside broadcastNearbyPlayers to 3600, the same area
                // as the action-bar count.
                broadcastNearbyPlayers(eventLevel, eventCenter, 60, Component.literal("§4§l☠ Ein mächtiger Hero Boss Zombie ist erschienen! ☠"));
            }
        }
    }

    /**
     * Places the chest on the surface at the center column and records its position, so stopEvent
     * can remove it again. It fills fixed slots with a diamond stack of 6 to 10 and fixed amounts
     * of the other items.
     */
    private static void placeEndRewardChest(ServerLevel level, BlockPos center) {
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, center.getX(), center.getZ());
        BlockPos chestPos = new BlockPos(center.getX(), y, center.getZ());
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 2);
        temporaryChestPositions.add(chestPos);

        // The contents are only filled if the block at that spot really has a chest block entity;
        // clearContent first empties any leftover items.
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            chest.clearContent();
            Random rand = new Random();
            chest.setItem(0, new ItemStack(Items.DIAMOND, 6 + rand.nextInt(5)));
            chest.setItem(4, new ItemStack(Items.NETHERITE_SCRAP, 1));
            chest.setItem(8, new ItemStack(Items.GOLDEN_APPLE, 2));
            chest.setItem(11, new ItemStack(Items.COOKED_BEEF, 16));
            chest.setItem(13, new ItemStack(Items.ENDER_PEARL, 4));
            chest.setItem(15, new ItemStack(Items.EXPERIENCE_BOTTLE, 12));
            chest.setItem(22, new ItemStack(Items.IRON_INGOT, 8));
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Zombie zombie) {
            UUID deadUuid = zombie.getUUID();
            // Only zombies tracked by the current event count, so other zombies dying in the world
            // never roll.
            if (activeWaveMobs.contains(deadUuid)) {
                // getString keeps the § codes, so "§4§lHero Boss Zombie" still contains "Boss".
                boolean isBoss = zombie.hasCustomName() && zombie.getCustomName() != null && zombie.getCustomName().getString().contains("Boss");
                // The roll is 0 to 99: a boss wins on values below 10 (10%), a normal zombie only
                // on 0 (1%).
                int roll = new Random().nextInt(100);
                boolean gotLifesaver = isBoss ? (roll < 10) : (roll == 0);

                if (gotLifesaver) {
                    ItemStack lifesaver = new ItemStack(HeldenModItems.LIFESAVER.get());
                    zombie.spawnAtLocation(lifesaver);

                    // The global message and sound only run when the zombie's level is a
                    // ServerLevel.
                    if (zombie.level() instanceof ServerLevel serverLevel) {
                        String sourceText = isBoss ? "Der Hero Boss Zombie hat mit §e10% Chance" : "Ein Zombie hat mit §e1% Chance";
                        serverLevel.getServer().getPlayerList().broadcastSystemMessage(
                                Component.literal("\n§6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 §a§lSEELENAMULETT ERBEUTET! §6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n" +
                                        "§b✦ " + sourceText + " das Seelenamulett (Lifesaver) gedroppt! ✦\n" +
                                        "§aDas Event wurde damit erfolgreich beendet!\n" +
                                        "§6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"), false);

                        serverLevel.playSound(null, zombie.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.5f, 1.0f);
                    }
                    // Event erfolgreich abgeschlossen und Spielern Belohnung gegönnt
                    stopEvent(false);
                }
            }
        }
    }

    private static void broadcastNearbyPlayers(ServerLevel level, BlockPos center, double radius, Component message) {
        // Comparing squared distances avoids a square root; a radius of 60 gives 3600, and only
        // players in the given level are checked.
        double rSq = radius * radius;
        for (ServerPlayer player : level.getPlayers(p -> p.distanceToSqr(center.getX(), center.getY(), center.getZ()) <= rSq)) {
            player.sendSystemMessage(message);
            player.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.get(), SoundSource.PLAYERS, 1.0f, 1.2f);
        }
    }
}
