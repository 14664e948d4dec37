/*
 * Keeps one amulet stack per player outside the normal inventory, in a UUID-keyed cache backed by
 * the player's persistent NBT under NBT_KEY. getAmulet reads the cache first and falls back to
 * NBT, while setAmulet writes both and syncs the owning client. The listeners carry the amulet
 * across player clones, resend it on login and to players who start tracking someone, and drop the
 * cache entry on logout.
 */
package ac.grimforge.anticheat.helden;

import ac.grimforge.anticheat.network.NetworkHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class LifesaverSlotManager {

    public static final String NBT_KEY = "HeldenAmuletSlot";
    /**
     * A concurrent map cannot hold null values, so empty stacks stand for "no amulet".
     */
    private static final Map<UUID, ItemStack> AMULET_SLOTS = new ConcurrentHashMap<>();

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new LifesaverSlotManager());
    }

    public static ItemStack getAmulet(Player player) {
        if (player == null) return ItemStack.EMPTY;

        ItemStack stack = AMULET_SLOTS.get(player.getUUID());
        // An empty cached entry falls through to NBT, from which setAmulet has already removed the
        // key, so the result is still EMPTY.
        if (stack != null && !stack.isEmpty()) return stack;

        CompoundTag data = player.getPersistentData();
        if (data.contains(NBT_KEY)) {
            ItemStack loaded = ItemStack.of(data.getCompound(NBT_KEY));
            // Caches the loaded stack so later calls skip parsing the tag.
            AMULET_SLOTS.put(player.getUUID(), loaded);
            return loaded;
        }

        return ItemStack.EMPTY;
    }

    public static void setAmulet(Player player, ItemStack stack) {
        if (player == null) return;

        // The copy keeps later changes to the caller's stack from altering the stored amulet; null
        // becomes EMPTY, which the map can hold.
        ItemStack saveStack = stack != null ? stack.copy() : ItemStack.EMPTY;
        AMULET_SLOTS.put(player.getUUID(), saveStack);

        CompoundTag data = player.getPersistentData();
        // Removing the key on empty makes getAmulet return EMPTY instead of loading a blank tag.
        if (saveStack.isEmpty()) {
            data.remove(NBT_KEY);
        } else {
            CompoundTag tag = new CompoundTag();
            saveStack.save(tag);
            data.put(NBT_KEY, tag);
        }

        // Only server players are synced; on the client only the cache and NBT change.
        if (player instanceof ServerPlayer serverPlayer) {
            NetworkHandler.sendAmuletSync(serverPlayer, saveStack);
        }
    }

    public static boolean hasActiveLifesaver(Player player) {
        ItemStack amulet = getAmulet(player);
        // Only a LifeSaverItem counts, so a BROKEN_LIFESAVER held in the slot is not active.
        return !amulet.isEmpty() && amulet.getItem() instanceof LifeSaverItem;
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // The original and new entities share a UUID, so a cached entry is found here; setAmulet
        // then writes it into the new entity's NBT and syncs it. An empty amulet is not carried
        // over.
        ItemStack amulet = getAmulet(event.getOriginal());
        if (!amulet.isEmpty()) {
            setAmulet(event.getEntity(), amulet);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack amulet = getAmulet(player);
        // Sent even when empty so the client's copy is reset on each login.
        NetworkHandler.sendAmuletSync(player, amulet);
    }

    /**
     * The cached entry leaves with the player, so the next login (also in another world or
     * server run in the same JVM) reads the amulet from that player's own persistent NBT.
     */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        AMULET_SLOTS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
        // Both players must be server players; the tracker receives the target's amulet tagged
        // with the target's UUID.
        if (!(event.getTarget() instanceof ServerPlayer targetPlayer)) return;
        if (!(event.getEntity() instanceof ServerPlayer tracker)) return;
        ItemStack amulet = getAmulet(targetPlayer);
        NetworkHandler.sendAmuletSyncTo(tracker, targetPlayer.getUUID(), amulet);
    }
}
