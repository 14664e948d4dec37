/*
 * Replaces death drops with a saved gravestone for players who die outside a duel. On death the
 * player's slots are emptied into a list, and a grave block is placed at ground found below the
 * death spot. A GraveRecord holding the items as NBT text is stored in ACTIVE_GRAVES under a key
 * built from dimension and position, and written to a JSON file, while the drop event is
 * cancelled. Right-clicking a recorded position lets its owner or a level-4 operator take every
 * item, and breaking it, by anyone, drops the items; either way the block and record are removed
 * and the file is saved again.
 */
package ac.grimforge.anticheat.grave;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.duel.DuelManager;
import ac.grimforge.anticheat.util.GrimForgePaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.maxhenkel.gravestone.blocks.GraveStoneBlock;
import de.maxhenkel.gravestone.corelib.death.Death;
import de.maxhenkel.gravestone.corelib.death.PlayerDeathEvent;
import de.maxhenkel.gravestone.tileentity.GraveStoneTileEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class GraveManager {

    /**
     * Every save rewrites this whole file from ACTIVE_GRAVES; load merges it back once, during
     * registration.
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_graves.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Public fields and a no-argument constructor let Gson write records out and rebuild them
     * directly from JSON.
     */
    public static class GraveRecord {
        public String id;
        public String ownerUuid;
        public String ownerName;
        public String dimension;
        public int x, y, z;
        public long timestamp;
        /**
         * Each entry is one stack saved as SNBT text by CompoundTag.toString, and loadItems reads
         * it back with TagParser.
         */
        public List<String> itemNbtList = new ArrayList<>();

        public GraveRecord() {}

        /**
         * Null and empty stacks are left out. Stacks are serialized right away, so later changes
         * to the passed list or its stacks never reach the record.
         */
        public GraveRecord(ServerPlayer player, BlockPos pos, List<ItemStack> items) {
            this.id = UUID.randomUUID().toString();
            this.ownerUuid = player.getUUID().toString();
            this.ownerName = player.getGameProfile().getName();
            this.dimension = player.level().dimension().location().toString();
            this.x = pos.getX();
            this.y = pos.getY();
            this.z = pos.getZ();
            this.timestamp = System.currentTimeMillis();

            for (ItemStack stack : items) {
                if (stack != null && !stack.isEmpty()) {
                    CompoundTag tag = stack.save(new CompoundTag());
                    itemNbtList.add(tag.toString());
                }
            }
        }

        public BlockPos getPos() { return new BlockPos(x, y, z); }

        /**
         * Parses fresh stacks on each call. An entry that fails to parse is logged and skipped,
         * and one that parses to an empty stack is left out, so the result can be shorter than
         * itemNbtList.
         */
        public List<ItemStack> loadItems() {
            List<ItemStack> list = new ArrayList<>();
            for (String nbtStr : itemNbtList) {
                try {
                    CompoundTag tag = TagParser.parseTag(nbtStr);
                    ItemStack stack = ItemStack.of(tag);
                    if (!stack.isEmpty()) {
                        list.add(stack);
                    }
                } catch (Exception e) {
                    AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Laden von Grab-Item: {}", nbtStr, e);
                }
            }
            return list;
        }
    }

    /**
     * Shared by every handler; a position counts as a grave only if its key is present here,
     * whatever block now stands there.
     */
    private static final Map<String, GraveRecord> ACTIVE_GRAVES = new ConcurrentHashMap<>();

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "grimforge");
    /**
     * Registered under the "grimforge" namespace; the item and block-entity type below both reach
     * this block lazily through get().
     */
    public static final RegistryObject<Block> GRAVESTONE_BLOCK = BLOCKS.register("gravestone", GraveStoneBlock::new);

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "grimforge");
    public static final RegistryObject<Item> GRAVESTONE_ITEM = ITEMS.register("gravestone", () -> new BlockItem(GRAVESTONE_BLOCK.get(), new Item.Properties()));

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "grimforge");
    /**
     * build(null) gives the block-entity type no data-fixer type.
     */
    public static final RegistryObject<BlockEntityType<GraveStoneTileEntity>> GRAVESTONE_BLOCK_ENTITY = BLOCK_ENTITIES.register("gravestone", () -> BlockEntityType.Builder.of(GraveStoneTileEntity::new, GRAVESTONE_BLOCK.get()).build(null));

    /**
     * Must be called with the mod bus during setup so that the three deferred registers take part
     * in registration. load() runs before the listener is registered, so saved graves are already
     * in the map when the first death, click or break is handled.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        load(); 
        MinecraftForge.EVENT_BUS.register(new GraveManager());
    }

    /**
     * Example: dimension "minecraft:overworld" and position (10, 64, -5) give
     * "minecraft:overworld_10_64_-5".
     */
    private static String posKey(String dimension, BlockPos pos) {
        return dimension + "_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ();
    }

    /**
     * HIGHEST priority makes this run before normal-priority listeners see the death.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Duell-Bypass: Im Duell keine Grabsteine
        if (DuelManager.isInDuel(player.getUUID())) {
            // Returning here leaves the inventory untouched, and onLivingDrops also steps aside
            // during a duel, so normal drops happen.
            return;
        }

        // 1. Items aggressiv vom Spieler entfernen / sammeln
        List<ItemStack> itemsToSave = new ArrayList<>();

        // Gesamtes Inventar
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                // A copy is taken before the slot is emptied, so the saved list holds its own
                // stacks, separate from the inventory.
                itemsToSave.add(stack.copy());
                player.getInventory().setItem(i, ItemStack.EMPTY);
            }
        }

        // Armor Slots
        for (int i = 0; i < player.getInventory().armor.size(); i++) {
            ItemStack stack = player.getInventory().armor.get(i);
            if (!stack.isEmpty()) {
                itemsToSave.add(stack.copy());
                player.getInventory().armor.set(i, ItemStack.EMPTY);
            }
        }

        // Offhand
        ItemStack offhand = player.getOffhandItem();
        if (!offhand.isEmpty()) {
            itemsToSave.add(offhand.copy());
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        }

        // --- 1% Kopf-Drop Chance ---
        if (new Random().nextInt(100) == 0) {
            ItemStack skull = new ItemStack(Items.PLAYER_HEAD);
            CompoundTag skullOwner = new CompoundTag();
            skullOwner.putString("Name", player.getGameProfile().getName());
            skullOwner.putUUID("Id", player.getUUID());
            skull.getOrCreateTag().put("SkullOwner", skullOwner);
            skull.setHoverName(Component.literal("§6§lKopf von §e" + player.getGameProfile().getName()));
            itemsToSave.add(skull);
            
            AntiCheatMod.LOGGER.info("[GrimForge] 1% Kopf-Drop Chance ausgelöst für {}", player.getGameProfile().getName());
        }

        // 2. Grabstein (GraveStoneBlock) platzieren
        ServerLevel level = player.serverLevel();
        // The grave goes wherever findSafeGravePos settles, which can differ from this spot; the
        // record, the event and the message all use that final position.
        BlockPos deathPos = player.blockPosition();

        // Safe Ground suchen
        BlockPos gravePos = findSafeGravePos(level, deathPos);

        BlockState graveState;
        // If the block's state has no FACING property, setValue throws and a plain vanilla block
        // is placed instead. That position still counts as a grave, because lookups go by position
        // and not by block.
        try {
            graveState = GRAVESTONE_BLOCK.get().defaultBlockState()
                .setValue(GraveStoneBlock.FACING, player.getDirection().getOpposite());
        } catch (Exception e) {
            // Fallback falls Enum-Property abweicht
            graveState = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        }

        // Flag 3 notifies neighbours and sends the change to clients; any block already at this
        // position is replaced.
        level.setBlock(gravePos, graveState, 3);

        // 3. Grabstein-Record mit den Items speichern
        GraveRecord record = new GraveRecord(player, gravePos, itemsToSave);
        // Saving right after the put writes the new grave to disk before the event and message
        // steps below.
        ACTIVE_GRAVES.put(posKey(record.dimension, gravePos), record);
        save();

        // 4. Death/PlayerDeathEvent feuern
        Death death = new Death(player.getUUID(), player.getGameProfile().getName(), gravePos, itemsToSave);
        PlayerDeathEvent customEvent = new PlayerDeathEvent(death, player, event.getSource());
        MinecraftForge.EVENT_BUS.post(customEvent);

        // 5. Koordinaten-Nachricht an den toten Spieler senden
        player.sendSystemMessage(Component.literal(
            "\n\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7e\u00a7lGRABSTEIN GESICHERT \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n" +
            "§fDein Grabstein wurde platziert bei:\n" +
            "§e§lX: §f" + gravePos.getX() + " §e§lY: §f" + gravePos.getY() + " §e§lZ: §f" + gravePos.getZ() + " §7(" + level.dimension().location().getPath() + ")\n\n" +
            "§a✔ Alle deine " + itemsToSave.size() + " Items sind sicher im Grabstein gespeichert!\n" +
            "§7Baue oder rechtsklicke den Grabstein ab, um deine Items zu erhalten.\n" +
            "\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"
        ));
        player.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // In a duel no grave took the items (see onLivingDeath), so the drops stay; else they are lost.
        if (DuelManager.isInDuel(player.getUUID())) return;
        // Vanilla kann Drops nicht mehr rausfeuern!
        event.getDrops().clear();
        // Cancelling as well as clearing means that lower-priority drop listeners which do not
        // receive cancelled events never run.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos pos = event.getPos();
        // The key uses the clicking player's dimension, which matches the dimension stored when
        // the grave was made.
        String key = posKey(player.level().dimension().location().toString(), pos);
        GraveRecord record = ACTIVE_GRAVES.get(key);
        if (record == null) return;

        // Rechtsklick öffnet normales Inventar kategorisch NIEMALS
        event.setCanceled(true);
        // Cancelling with SUCCESS stops the block's own use action and marks the click as handled.
        event.setCancellationResult(InteractionResult.SUCCESS);

        // UUIDs are compared as text against the stored owner string, ignoring case.
        boolean isOwner = player.getUUID().toString().equalsIgnoreCase(record.ownerUuid);
        // Level 4 is the highest operator level; such a player claims any grave as though they
        // owned it.
        boolean isOp = player.hasPermissions(4);

        if (isOwner || isOp) {
            // Besitzer darf per Rechtsklick alle Items direkt in einem einzigen Claim bergen!
            claimGraveByOwner(player, record, pos);
        } else {
            // Fremde müssen zwingend den Grabstein abbauen/kaputtschlagen!
            player.sendSystemMessage(Component.literal("§c§l✖ Nur §e" + record.ownerName + " §ckann diesen Grabstein per Rechtsklick öffnen!\n§7Du musst den Grabstein abbauen (schlagen), um die Beute zu looten."));
            player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        // Anyone who breaks a grave, the owner included, goes down the drop path rather than the
        // claim path.
        BlockPos pos = event.getPos();
        String key = posKey(player.level().dimension().location().toString(), pos);
        GraveRecord record = ACTIVE_GRAVES.get(key);
        if (record == null) return;

        // Der Grabstein wird zerstört, die Beute wird frei dropt
        event.setCanceled(true);
        // The event is cancelled so vanilla does not remove the block itself; breakAndDropGrave
        // sets it to air and removes the record.
        breakAndDropGrave(player, record, pos);
    }

    private static void claimGraveByOwner(ServerPlayer player, GraveRecord record, BlockPos pos) {
        List<ItemStack> items = record.loadItems();
        ServerLevel level = player.serverLevel();

        // Spieler geht vor, alle Items werden in seinen Rucksack sortiert!
        for (ItemStack stack : items) {
            // Inventory.add shrinks the stack by the amount that fits. When it reports false, only
            // the rest is dropped: 64 stone with room for 40 leaves 24 at the player's feet.
            boolean added = player.getInventory().add(stack);
            if (!added && !stack.isEmpty()) {
                // Drop Item an Füßen, falls das Inventar wirklich brechend voll ist
                ItemEntity drop = new ItemEntity(
                    level, player.getX(), player.getY(), player.getZ(), stack);
                level.addFreshEntity(drop);
            }
        }
        // Marks the inventory as changed once, after all the items have been added.
        player.getInventory().setChanged();

        // Grabstein-Block im Level weg machen
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        // The key is rebuilt from the record's own dimension, which equals the click-time key,
        // since the lookup matched on it.
        ACTIVE_GRAVES.remove(posKey(record.dimension, pos));
        save();

        player.sendSystemMessage(Component.literal("§a[Grabstein] §fDu hast alle Items aus deinem Grabstein erfolgreich geborgen!"));
        player.playNotifySound(SoundEvents.ARMOR_EQUIP_DIAMOND, SoundSource.PLAYERS, 1.0f, 1.0f);
        player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    private static void breakAndDropGrave(ServerPlayer player, GraveRecord record, BlockPos pos) {
        List<ItemStack> items = record.loadItems();
        ServerLevel level = player.serverLevel();

        // Alle Items einzeln auf den Boden dropen (Fremde Items / Beute!)
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                ItemEntity drop = new ItemEntity(
                    level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
                // Math.random() lies in [0, 1), so each horizontal speed falls in [-0.1, 0.1) with
                // a fixed upward speed of 0.2, scattering the drops from the block's centre.
                drop.setDeltaMovement((Math.random() - 0.5) * 0.2, 0.2, (Math.random() - 0.5) * 0.2);
                level.addFreshEntity(drop);
            }
        }

        // Block zerstören
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        ACTIVE_GRAVES.remove(posKey(record.dimension, pos));
        save();

        player.sendSystemMessage(Component.literal("§6§l[Grabstein] §fDu hast den Grabstein von §e" + record.ownerName + " §fabgebaut und die Beute freigelegt!"));
        player.playNotifySound(SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /**
     * Clamps Y into [minBuildHeight + 1, maxBuildHeight - 1], walks down through air, then steps
     * up one if it stopped on a non-air block. Example: a death at y=70 with ground at 64 walks
     * down to 64 and returns 65. A death inside water returns the block above, since water is not
     * air. If the walk reaches the lowest Y still in air, that air position is used.
     */
    private static BlockPos findSafeGravePos(ServerLevel level, BlockPos start) {
        BlockPos.MutableBlockPos pos = start.mutable();
        int minY = level.getMinBuildHeight() + 1;
        int maxY = level.getMaxBuildHeight() - 1;

        if (pos.getY() < minY) pos.setY(minY);
        if (pos.getY() > maxY) pos.setY(maxY);

        // Nach unten bis zum Boden
        while (pos.getY() > minY && level.getBlockState(pos).isAir()) {
            pos.move(0, -1, 0);
        }

        if (!level.getBlockState(pos).isAir()) {
            pos.move(0, 1, 0);
        }
        return pos.immutable();
    }

    /**
     * Writes the whole map and replaces the file. A failure is only logged, and the graves in
     * memory stay as they were.
     */
    private static void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(ACTIVE_GRAVES, writer);
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Graves konnten nicht gespeichert werden: ", e);
        }
    }

    /**
     * A missing file means there are no graves yet. Parsed records are merged into the map and
     * overwrite equal keys. Gson returns the whole map or throws, so a bad file adds nothing, and
     * null from an empty file is skipped.
     */
    private static void load() {
        if (!FILE.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            Type type = new TypeToken<Map<String, GraveRecord>>() {}.getType();
            Map<String, GraveRecord> loaded = GSON.fromJson(reader, type);
            if (loaded != null) {
                ACTIVE_GRAVES.putAll(loaded);
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Graves konnten nicht geladen werden: ", e);
            GrimForgePaths.keepUnreadable(FILE);
        }
    }
}
