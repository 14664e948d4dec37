/*
 * Holds the client's copy of each player's amulet stack in a concurrent map keyed by UUID, and
 * empty stacks are removed rather than stored.
 */
package ac.grimforge.anticheat.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;

public class ClientAmuletStore {
    private static final Map<UUID, ItemStack> CLIENT_AMULETS = new ConcurrentHashMap<>();

    public static void setClientAmulet(UUID playerUuid, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            CLIENT_AMULETS.remove(playerUuid);
        } else {
            CLIENT_AMULETS.put(playerUuid, stack);
        }
    }

    public static ItemStack getClientAmulet(UUID playerUuid) {
        // ConcurrentHashMap rejects null keys, so a null UUID returns EMPTY here instead of
        // throwing.
        if (playerUuid == null) return ItemStack.EMPTY;
        return CLIENT_AMULETS.getOrDefault(playerUuid, ItemStack.EMPTY);
    }
}
