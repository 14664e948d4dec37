package ac.grimforge.anticheat.client;

import ac.grimforge.anticheat.network.NetworkHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.Pack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client-seitiger Resource Pack Monitor mit Live-Tracking.
 * Sammelt ALLE Packs (aktiv + alle verfügbaren) und sendet
 * die Liste an den Server, sobald sie sich ändert, spätestens alle 100 Ticks.
 */
@OnlyIn(Dist.CLIENT)
public class ClientPackMonitor {

    /**
     * These counters are static and shared by every instance, so register should be called only
     * once.
     */
    private static int tickCounter = 0;
    private static int lastPackHash = 0;

    /**
     * Registriert den Monitor am Forge-Event-Bus.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(new ClientPackMonitor());
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so tickCounter advances once per client tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.getInstance();
        // With no connection there is no server to report to, and the counter pauses as well.
        if (mc.player == null || mc.getConnection() == null) return;

        tickCounter++;

        // Alle 20 Ticks (1 Sekunde): Pack-Liste sammeln und vergleichen
        if (tickCounter % 20 == 0) {
            List<String> packs = collectAllPacks(mc);
            // List.hashCode depends on both order and content. If two different lists share a
            // hash, that change goes unsent until the next heartbeat.
            int currentHash = packs.hashCode();

            // Wenn sich die Pack-Liste geändert hat ODER alle 100 Ticks als Heartbeat
            if (currentHash != lastPackHash || tickCounter % 100 == 0) {
                lastPackHash = currentHash;
                // This collects the pack list again instead of reusing `packs`.
                sendPackListToServer();
            }
        }
    }

    /**
     * Sammelt ALLE Packs (aktiv + verfügbar) und sendet sie an den Server.
     */
    public static void sendPackListToServer() {
        // Any failure while collecting or sending is swallowed, and the next check tries again.
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.getConnection() == null) return;

            List<String> packs = collectAllPacks(mc);
            NetworkHandler.CHANNEL.sendToServer(
                    new NetworkHandler.ResourcePackListPacket(packs));

        } catch (Exception ignored) {}
    }

    /**
     * Sammelt alle aktiven Pack-IDs + alle verfügbaren Packs.
     * Format: "ACTIVE|id|title|description" oder "AVAILABLE|id|title|description"
     */
    public static List<String> collectAllPacks(Minecraft mc) {
        List<String> packEntries = new ArrayList<>();
        try {
            // Returns an empty list rather than null, so callers can always send the result.
            if (mc.getResourcePackRepository() == null) return packEntries;

            // 1. Alle AKTIVEN Packs
            for (Pack pack : mc.getResourcePackRepository().getSelectedPacks()) {
                String id    = sanitize(pack.getId());
                String title = sanitize(pack.getTitle() != null ? pack.getTitle().getString() : "");
                String desc  = sanitize(pack.getDescription() != null ? pack.getDescription().getString() : "");
                packEntries.add("ACTIVE|" + id + "|" + title + "|" + desc);
            }

            // 2. Alle VERFÜGBAREN Packs (inkl. inaktive)
            for (Pack pack : mc.getResourcePackRepository().getAvailablePacks()) {
                String id    = sanitize(pack.getId());
                String title = sanitize(pack.getTitle() != null ? pack.getTitle().getString() : "");
                String desc  = sanitize(pack.getDescription() != null ? pack.getDescription().getString() : "");
                String entry = "AVAILABLE|" + id + "|" + title + "|" + desc;
                // The prefix differs from ACTIVE, so a selected pack appears twice: once as ACTIVE
                // and once as AVAILABLE. Only exact duplicate AVAILABLE entries are skipped.
                if (!packEntries.contains(entry)) packEntries.add(entry);
            }

        } catch (Exception ignored) {}
        return packEntries;
    }

    /** Bereinigt String für Netzwerk-Übertragung (kein | zulässig, max 80 Zeichen). */
    private static String sanitize(String str) {
        if (str == null) return "";
        // Truncation happens before replacement. "/" replaces "|" one for one, so the result stays
        // at most 80 characters and holds no field separator.
        if (str.length() > 80) return str.substring(0, 80).replace("|", "/");
        return str.replace("|", "/");
    }
}
