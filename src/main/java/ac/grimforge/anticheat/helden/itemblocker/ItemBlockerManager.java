/*
 * Keeps the banned item ids, stores them as a JSON array of strings, and enforces them through two
 * Forge event handlers. register must run first: it fills the set from the file, then subscribes
 * an instance so the tick and right-click handlers fire. banItem and unbanItem normalize the id
 * and rewrite the whole file only when the set changed. Both handlers go through isBanned and skip
 * creative players and those at permission level 4.
 */
package ac.grimforge.anticheat.helden.itemblocker;

import ac.grimforge.anticheat.util.GrimForgePaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ItemBlockerManager {

    private static final File FILE = GrimForgePaths.getFile("grimforge_banned_items.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    // Thread-sicheres Set für die gebannten Items (z.B. "minecraft:spawner")
    private static final Set<String> BANNED_ITEMS = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Loading before subscribing means the first tick already sees persisted bans. A second call
     * would subscribe another instance, so each handler would run twice per event.
     */
    public static void register() {
        load();
        MinecraftForge.EVENT_BUS.register(new ItemBlockerManager());
    }

    /**
     * Example: " Spawner " becomes minecraft:spawner, and Create:Cogwheel keeps its namespace as
     * create:cogwheel. The file is written only when add returns true, so a duplicate ban does no
     * I/O.
     */
    public static boolean banItem(String itemId) {
        String cleanId = itemId.toLowerCase(Locale.ROOT).trim();
        if (!cleanId.contains(":")) {
            cleanId = "minecraft:" + cleanId;
        }
        if (BANNED_ITEMS.add(cleanId)) {
            save();
            return true;
        }
        return false; // Item war bereits gebannt
    }

    /**
     * Same normalization as banItem, so both accept the same spellings; the file is saved only
     * after an actual removal.
     */
    public static boolean unbanItem(String itemId) {
        String cleanId = itemId.toLowerCase(Locale.ROOT).trim();
        if (!cleanId.contains(":")) {
            cleanId = "minecraft:" + cleanId;
        }
        if (BANNED_ITEMS.remove(cleanId)) {
            save();
            return true;
        }
        return false; // Item stand nicht auf der Liste
    }

    /**
     * Null and empty stacks are never banned, so empty slots stop here. The key's toString gives
     * namespace:path, the stored form.
     */
    public static boolean isBanned(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        ResourceLocation loc = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (loc == null) return false;
        return BANNED_ITEMS.contains(loc.toString());
    }

    /**
     * A read-only view, not a copy: callers see later bans but cannot change the set.
     */
    public static Set<String> getBannedItems() {
        return Collections.unmodifiableSet(BANNED_ITEMS);
    }

    /**
     * A missing file or a JSON null leaves the set as it is. Otherwise the set is replaced, not
     * merged, and ids from the file are added without normalization.
     */
    private static void load() {
        if (!FILE.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            Type setType = new TypeToken<HashSet<String>>() {}.getType();
            Set<String> loaded = GSON.fromJson(reader, setType);
            if (loaded != null) {
                BANNED_ITEMS.clear();
                BANNED_ITEMS.addAll(loaded);
            }
        } catch (Exception e) {
            // If the file fails to parse, the error is printed, the server starts with whatever
            // the set already held, and the file is kept aside as .broken.
            e.printStackTrace();
            GrimForgePaths.keepUnreadable(FILE);
        }
    }

    /**
     * Overwrites the file with the full current set. Failures are only printed, so the in-memory
     * change stays even when the write fails.
     */
    private static void save() {
        try {
            if (!FILE.getParentFile().exists()) {
                FILE.getParentFile().mkdirs();
            }
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
                GSON.toJson(BANNED_ITEMS, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SubscribeEvent
    public void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        // Handling only the END phase checks each player once per tick instead of twice.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        // Client-side player objects are skipped, so removal happens only on the server.
        if (!(event.player instanceof net.minecraft.server.level.ServerPlayer player)) return;
        if (player.isCreative() || player.hasPermissions(4)) return;

        boolean foundBanned = false;
        // Every slot is scanned and each banned one emptied, with one message per slot. Spawners
        // in two slots give two messages but one sound.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (isBanned(stack)) {
                String name = stack.getHoverName().getString();
                player.getInventory().setItem(i, ItemStack.EMPTY);
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§c§l[ItemBlocker] §e" + name + " §cist auf diesem Server verboten und wurde aus deinem Inventar entfernt!"));
                foundBanned = true;
            }
        }
        if (foundBanned) {
            player.playNotifySound(net.minecraft.sounds.SoundEvents.ITEM_BREAK, net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1f);
        }
    }

    @SubscribeEvent
    public void onRightClickItem(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player)) return;
        if (player.isCreative() || player.hasPermissions(4)) return;

        // The use is canceled and the count set to zero, emptying the stack. The name is read
        // first, since an empty stack no longer reports the original item.
        if (isBanned(event.getItemStack())) {
            event.setCanceled(true);
            String name = event.getItemStack().getHoverName().getString();
            event.getItemStack().setCount(0); // Entfernt das Item aus der Hand
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§c§l[ItemBlocker] §e" + name + " §cist verboten und wurde entfernt!"));
            player.playNotifySound(net.minecraft.sounds.SoundEvents.ITEM_BREAK, net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1f);
        }
    }
}
