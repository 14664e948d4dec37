/*
 * Defines one Forge network channel and the packets sent over it between client and server for
 * resource-pack checks, cheat reports, lives, amulets, the clan GUI and left clicks into empty
 * air. Server-side helpers push lives, amulet updates and pack-list requests to clients.
 * Client-side helpers send amulet slot clicks, cheat reports, clan GUI requests and empty-air
 * clicks. Each packet class supplies static encode, decode and handle methods, and every handler
 * runs its work on the main thread through enqueueWork. The pack check is a round trip: the server
 * sends RequestPacksPacket, the client answers with ResourcePackListPacket, and the server checks
 * the list against the config. register() must run before any send.
 */
package ac.grimforge.anticheat.network;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.clan.ClanGui;
import ac.grimforge.anticheat.client.ClientAmuletStore;
import ac.grimforge.anticheat.client.ClientPackMonitor;
import ac.grimforge.anticheat.client.MyLivesHudOverlay;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.data.PlayerDataStore;
import ac.grimforge.anticheat.helden.HeldenModItems;
import ac.grimforge.anticheat.helden.LifeSaverItem;
import ac.grimforge.anticheat.helden.LivesManager;
import ac.grimforge.anticheat.helden.LifesaverSlotManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
    /**
     * Both acceptance predicates below use acceptMissingOr with this value, so a peer either lacks
     * the channel or must report exactly this version.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * The same predicate is used for the client and the server side, so a mismatch in either
     * direction refuses the connection, while a missing channel is allowed.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("grimforge", "main"),
            () -> PROTOCOL_VERSION,
            NetworkRegistry.acceptMissingOr(PROTOCOL_VERSION),
            NetworkRegistry.acceptMissingOr(PROTOCOL_VERSION)
    );

    public static void register() {
        // Discriminators are handed out in call order, 0 for RequestPacksPacket up to 7 for
        // LeftClickEmptyPacket. Reordering these lines changes the ids on the wire, so client and
        // server must register in the same order, and new packets belong at the end.
        int id = 0;
        CHANNEL.registerMessage(id++, RequestPacksPacket.class, RequestPacksPacket::encode, RequestPacksPacket::decode, RequestPacksPacket::handle);
        CHANNEL.registerMessage(id++, ResourcePackListPacket.class, ResourcePackListPacket::encode, ResourcePackListPacket::decode, ResourcePackListPacket::handle);
        CHANNEL.registerMessage(id++, CheatDetectedPacket.class, CheatDetectedPacket::encode, CheatDetectedPacket::decode, CheatDetectedPacket::handle);
        CHANNEL.registerMessage(id++, LivesSyncPacket.class, LivesSyncPacket::encode, LivesSyncPacket::decode, LivesSyncPacket::handle);
        CHANNEL.registerMessage(id++, AmuletSyncPacket.class, AmuletSyncPacket::encode, AmuletSyncPacket::decode, AmuletSyncPacket::handle);
        CHANNEL.registerMessage(id++, AmuletSlotClickPacket.class, AmuletSlotClickPacket::encode, AmuletSlotClickPacket::decode, AmuletSlotClickPacket::handle);
        CHANNEL.registerMessage(id++, OpenClanGuiPacket.class, OpenClanGuiPacket::encode, OpenClanGuiPacket::decode, OpenClanGuiPacket::handle);
        CHANNEL.registerMessage(id++, LeftClickEmptyPacket.class, LeftClickEmptyPacket::encode, LeftClickEmptyPacket::decode, LeftClickEmptyPacket::handle);
    }

    // ─── Hilfsmethoden zum Senden ─────────────────────────────────────────────

    /** Synchronisiert das Amulet eines Spielers mit allen, die ihn sehen, und ihm selbst. */
    public static void sendAmuletSync(ServerPlayer player, ItemStack amulet) {
        // TRACKING_ENTITY_AND_SELF reaches every client that tracks this player and the player's
        // own client. Any exception from the send is swallowed, so callers never see a failure.
        try {
            CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new AmuletSyncPacket(player.getUUID(), amulet));
        } catch (Exception ignored) {}
    }

    /** Sendet ein Amulet-Update an einen bestimmten Spieler. */
    public static void sendAmuletSyncTo(ServerPlayer target, UUID playerUuid, ItemStack amulet) {
        // Only the target client receives the packet, but it carries playerUuid, which may be
        // another player. This lets one client fill in someone else's amulet without a broadcast.
        try {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
                    new AmuletSyncPacket(playerUuid, amulet));
        } catch (Exception ignored) {}
    }

    /** Client sendet einen Slot-Klick (Anlegen/Abnehmen) an den Server. */
    public static void sendAmuletSlotClick(boolean shiftClick) {
        // Runs on the client; a failed send is dropped silently, so the click then has no effect
        // on the server.
        try { CHANNEL.sendToServer(new AmuletSlotClickPacket(shiftClick)); } catch (Exception ignored) {}
    }

    /**
     * Goes only to the player concerned; LivesSyncPacket.handle on that client updates both the
     * HUD value and the local player's persistent data.
     */
    public static void sendLivesSync(ServerPlayer player, int lives) {
        try {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new LivesSyncPacket(lives));
        } catch (Exception ignored) {}
    }

    /**
     * Starts the pack check round trip. Unlike the other helpers, a failure here is logged at
     * debug level instead of being ignored.
     */
    public static void requestResourcePacks(ServerPlayer player) {
        try {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RequestPacksPacket());
        } catch (Exception e) {
            AntiCheatMod.LOGGER.debug("[GrimForge] Fehler beim Senden von RequestPacksPacket: ", e);
        }
    }

    /**
     * Called on the client; encode cuts the report off at 2048 characters.
     */
    public static void sendCheatDetected(String details) {
        try { CHANNEL.sendToServer(new CheatDetectedPacket(details)); } catch (Exception ignored) {}
    }

    // ─── RequestPacksPacket ───────────────────────────────────────────────────────

    public static class RequestPacksPacket {
        /**
         * Carries no payload: receiving the packet is the whole request.
         */
        public static void encode(RequestPacksPacket msg, FriendlyByteBuf buf) {}
        public static RequestPacksPacket decode(FriendlyByteBuf buf) { return new RequestPacksPacket(); }
        public static void handle(RequestPacksPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // DistExecutor limits the call to the physical client, so ClientPackMonitor is never
            // touched on a dedicated server. The client answers by sending its pack list back.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientPackMonitor.sendPackListToServer()));
            ctx.get().setPacketHandled(true);
        }
    }

    // ─── ResourcePackListPacket ───────────────────────────────────────────────────

    public static class ResourcePackListPacket {
        /**
         * Each entry has the form STATUS|ID|TITLE|DESCRIPTION, as split in handle.
         */
        private final List<String> packNames;
        public ResourcePackListPacket(List<String> packNames) { this.packNames = packNames; }

        public static void encode(ResourcePackListPacket msg, FriendlyByteBuf buf) {
            // The count is written as an int ahead of the strings, and each string is capped at
            // 2048 characters; decode reads them back in the same order.
            buf.writeInt(msg.packNames.size());
            for (String name : msg.packNames) buf.writeUtf(name, 2048);
        }

        public static ResourcePackListPacket decode(FriendlyByteBuf buf) {
            // The loop runs size times, so a count of 0 or a negative count yields an empty list
            // and no packs are checked.
            int size = buf.readInt();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < size; i++) names.add(buf.readUtf(2048));
            return new ResourcePackListPacket(names);
        }

        public static void handle(ResourcePackListPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                // The player can leave between receipt and the main-thread run; such a late report
                // is dropped without touching stored data.
                if (player == null || player.hasDisconnected()) return;

                String playerName = player.getGameProfile().getName();
                GrimConfig config = GrimConfig.get();
                List<String> detectedPacks = new ArrayList<>();
                List<String> activePacksList = new ArrayList<>();
                List<String> availablePacksList = new ArrayList<>();

                for (String packEntry : msg.packNames) {
                    // Format: STATUS|ID|TITEL|BESCHREIBUNG
                    String[] parts = packEntry.split("\\|", 4);
                    // split always returns at least one element, so status is parts[0]. An entry
                    // with no '|' keeps its whole text as status and is treated as not active.
                    String status = parts.length > 0 ? parts[0] : "UNKNOWN";
                    String packId = parts.length > 1 ? parts[1] : "";
                    String packTitle = parts.length > 2 ? parts[2] : "";
                    String packDesc = parts.length > 3 ? parts[3] : "";

                    // Label shown to the player and stored: the title, else the id, else the raw
                    // entry.
                    String displayName = !packTitle.isEmpty() ? packTitle : (!packId.isEmpty() ? packId : packEntry);

                    // Packs nach Status einsortieren
                    if ("ACTIVE".equalsIgnoreCase(status)) {
                        activePacksList.add(displayName);
                    } else {
                        availablePacksList.add(displayName);
                    }
                    // Matching uses the whole lowercased entry, so a pattern or hash can hit the
                    // status, id, title or description.
                    String packLower = packEntry.toLowerCase();

                    // Erlaubte Packs überspringen
                    boolean isWhitelisted = false;
                    // The whitelist is checked before both ban lists, and one match skips both for
                    // this entry. The entry has already been sorted into the stored lists above.
                    // Empty strings are skipped because contains("") would match every entry.
                    for (String whitelisted : config.getWhitelistedResourcePacks()) {
                        if (!whitelisted.isEmpty() && packLower.contains(whitelisted.toLowerCase())) {
                            isWhitelisted = true;
                            break;
                        }
                    }
                    if (isWhitelisted) continue;

                    // Banned Packs prüfen
                    for (String pattern : config.getBannedResourcePackPatterns()) {
                        // Only the first matching pattern counts per entry, and the same label
                        // plus status is added once. Empty patterns are skipped for the same
                        // reason as in the whitelist.
                        if (!pattern.isEmpty() && packLower.contains(pattern.toLowerCase())) {
                            String detection = displayName + " [" + status + "]";
                            if (!detectedPacks.contains(detection)) detectedPacks.add(detection);
                            AntiCheatMod.LOGGER.warn("[GrimForge] BANNED RESOURCEPACK: '{}' bei Spieler {}", packEntry, playerName);
                            break;
                        }
                    }

                    // Banned Hashes prüfen
                    for (String hash : config.getBannedResourcePackHashes()) {
                        // Hashes are plain substring matches on the entry as well. One entry can
                        // therefore produce both a pattern detection and a HASH MATCH detection.
                        if (!hash.isEmpty() && packLower.contains(hash.toLowerCase())) {
                            String detection = displayName + " [HASH MATCH]";
                            if (!detectedPacks.contains(detection)) detectedPacks.add(detection);
                            AntiCheatMod.LOGGER.warn("[GrimForge] BANNED RESOURCEPACK HASH: '{}' bei Spieler {}", hash, playerName);
                            break;
                        }
                    }
                }

                // Speichere die Packs für den Spieler
                PlayerDataStore.PlayerRecord record = PlayerDataStore.getOrCreate(player.getUUID(), playerName, "");
                record.activePacks = activePacksList;
                record.availablePacks = availablePacksList;
                record.lastUpdated = System.currentTimeMillis();

                // Any detection ends the connection, and all detections are joined with ", " into
                // the log and the kick message.
                if (!detectedPacks.isEmpty()) {
                    String packStr = String.join(", ", detectedPacks);
                    AntiCheatMod.LOGGER.warn("[GrimForge] *** XRAY RESOURCEPACK DETECTED ***");
                    AntiCheatMod.LOGGER.warn("[GrimForge]   Spieler: {}", playerName);
                    AntiCheatMod.LOGGER.warn("[GrimForge]   Packs: {}", packStr);
                    AntiCheatMod.LOGGER.info("[GrimForge] Resourcepack detection - Webhook deaktiviert");

                    // The § sequences are Minecraft formatting codes that color the kick screen.
                    player.connection.disconnect(Component.literal(
                            "§c§lGrimForge AntiCheat\n\n" +
                            "§fVerbotenes Resourcepack erkannt:\n§e" + packStr + "\n\n" +
                            "§7Entferne das Resourcepack und verbinde dich erneut."
                    ));
                }
            });
            // The packet is marked handled at once; the queued check runs later on the main
            // thread.
            ctx.get().setPacketHandled(true);
        }
    }

    // ─── LivesSyncPacket ─────────────────────────────────────────────────────────

    public static class LivesSyncPacket {
        /**
         * Lives count as sent by the server; written and read as a plain int.
         */
        private final int lives;
        public LivesSyncPacket(int lives) { this.lives = lives; }
        public static void encode(LivesSyncPacket msg, FriendlyByteBuf buf) { buf.writeInt(msg.lives); }
        public static LivesSyncPacket decode(FriendlyByteBuf buf) { return new LivesSyncPacket(buf.readInt()); }
        public static void handle(LivesSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> {
                        // The HUD value is set even before a local player exists; the persistent
                        // tag is only written when one is present.
                        MyLivesHudOverlay.clientLives = msg.lives;
                        if (Minecraft.getInstance().player != null)
                            Minecraft.getInstance().player.getPersistentData().putInt(LivesManager.LIVES_TAG, msg.lives);
                    }));
            ctx.get().setPacketHandled(true);
        }
    }

    // ─── AmuletSyncPacket ─────────────────────────────────────────────────────────

    public static class AmuletSyncPacket {
        private final UUID playerUuid;
        private final ItemStack amulet;

        public AmuletSyncPacket(UUID playerUuid, ItemStack amulet) {
            this.playerUuid = playerUuid;
            // A null stack becomes ItemStack.EMPTY, so encode always has a stack to write.
            this.amulet     = amulet != null ? amulet : ItemStack.EMPTY;
        }

        public static void encode(AmuletSyncPacket msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.playerUuid);
            buf.writeItem(msg.amulet);
        }

        public static AmuletSyncPacket decode(FriendlyByteBuf buf) {
            return new AmuletSyncPacket(buf.readUUID(), buf.readItem());
        }

        public static void handle(AmuletSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientAmuletStore.setClientAmulet(msg.playerUuid, msg.amulet)));
            ctx.get().setPacketHandled(true);
        }
    }

    // ─── AmuletSlotClickPacket ────────────────────────────────────────────────────
    // Client → Server: Klick auf den Amulet-Slot mit dem Item am Cursor

    public static class AmuletSlotClickPacket {
        private final boolean shiftClick;
        /**
         * The no-argument constructor sets shiftClick to false.
         */
        public AmuletSlotClickPacket() { this(false); }
        public AmuletSlotClickPacket(boolean shiftClick) { this.shiftClick = shiftClick; }

        public static void encode(AmuletSlotClickPacket msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.shiftClick);
        }

        public static AmuletSlotClickPacket decode(FriendlyByteBuf buf) {
            return new AmuletSlotClickPacket(buf.readBoolean());
        }

        public static void handle(AmuletSlotClickPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;

                // The decision rests on the cursor stack of the open menu. An empty cursor removes
                // the current amulet, if there is one. A LifeSaverItem or a broken lifesaver gets
                // equipped. Any other item does nothing.
                ItemStack carried = player.containerMenu.getCarried();
                ItemStack currentAmulet = LifesaverSlotManager.getAmulet(player);

                if (carried.isEmpty()) {
                    // Leerer Cursor → Amulet abnehmen (an den Cursor)
                    if (!currentAmulet.isEmpty()) {
                        // The amulet is put on the cursor before the slot is cleared, so it is
                        // held in one of the two places throughout.
                        player.containerMenu.setCarried(currentAmulet);
                        LifesaverSlotManager.setAmulet(player, ItemStack.EMPTY);
                        player.playNotifySound(SoundEvents.ARMOR_EQUIP_GENERIC,
                                SoundSource.PLAYERS, 1f, 1f);
                    }
                } else if (carried.getItem() instanceof LifeSaverItem
                        || carried.is(HeldenModItems.BROKEN_LIFESAVER.get())) {
                    // LifeSaver → anlegen
                    ItemStack toEquip = carried.split(1);
                    // Altes Amulet an den Cursor oder ins Inventar, sonst vor die Füße
                    if (!currentAmulet.isEmpty()) {
                        // split(1) has already taken one item off the cursor. With a single
                        // lifesaver the cursor is now empty and takes the old amulet. Example:
                        // with 3 on the cursor, 2 stay there and the old amulet goes to the
                        // inventory, or is dropped if the inventory has no room.
                        if (carried.isEmpty()) player.containerMenu.setCarried(currentAmulet);
                        else if (!player.getInventory().add(currentAmulet)) player.drop(currentAmulet, false);
                    }
                    // The slot is set only after the old amulet has been placed. A pitch of 1.2
                    // marks equipping, against 1.0 when taking it off.
                    LifesaverSlotManager.setAmulet(player, toEquip);
                    player.playNotifySound(SoundEvents.ARMOR_EQUIP_GENERIC,
                            SoundSource.PLAYERS, 1f, 1.2f);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ─── CheatDetectedPacket ──────────────────────────────────────────────────────

    public static class CheatDetectedPacket {
        private final String details;
        public CheatDetectedPacket() { this(""); }
        /**
         * Null details become an empty string, so encode always writes a string.
         */
        public CheatDetectedPacket(String details) { this.details = details != null ? details : ""; }
        public static void encode(CheatDetectedPacket msg, FriendlyByteBuf buf) { buf.writeUtf(msg.details, 2048); }
        public static CheatDetectedPacket decode(FriendlyByteBuf buf) { return new CheatDetectedPacket(buf.readUtf(2048)); }
        public static void handle(CheatDetectedPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                // Reports from players who are already gone are ignored, so they trigger no alert
                // and no second disconnect.
                if (player == null || player.hasDisconnected()) return;
                String playerName = player.getGameProfile().getName();
                String reason = msg.details;

                AntiCheatMod.LOGGER.error("[GrimForge] *** INJECTED CHEAT DETECTED ***");
                AntiCheatMod.LOGGER.error("[GrimForge]   Spieler: {}", playerName);
                AntiCheatMod.LOGGER.error("[GrimForge]   Details: {}", reason);
                AntiCheatMod.LOGGER.info("[GrimForge] Cheat detection - Webhook deaktiviert");

                // Players with permission level 2 or higher are alerted, and the reporting player
                // is too if they have that level. The null check skips alerts when no server is
                // reachable from the player.
                if (player.getServer() != null) {
                    for (ServerPlayer admin : player.getServer().getPlayerList().getPlayers()) {
                        if (admin.hasPermissions(2)) {
                            admin.sendSystemMessage(Component.literal(
                                    "§c§l[GrimForge ALARM] §e" + playerName +
                                    " §chat einen injizierten Cheat geladen! §7(" + reason + ")"
                            ));
                        }
                    }
                }

                // The disconnect follows the alert on every valid report, and it shows the reason
                // text sent by the client.
                player.connection.disconnect(Component.literal(
                        "§c§lGrimForge AntiCheat\n\n" +
                        "§fUnerlaubte Client-Injektion erkannt!\n" +
                        "§e" + reason + "\n\n" +
                        "§7Injektionen und Cheat-Clients sind strengstens verboten."
                ));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ─── Clan GUI ─────────────────────────────────────────────────────────────

    /** Client sendet an den Server: "Ich möchte die Clan-GUI öffnen". */
    public static void sendOpenClanGui() {
        // Runs on the client; the server side opens the GUI for whoever sent the packet.
        try { CHANNEL.sendToServer(new OpenClanGuiPacket()); } catch (Exception ignored) {}
    }

    public static class OpenClanGuiPacket {
        public static void encode(OpenClanGuiPacket msg, FriendlyByteBuf buf) {}
        public static OpenClanGuiPacket decode(FriendlyByteBuf buf) { return new OpenClanGuiPacket(); }
        public static void handle(OpenClanGuiPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                // With no sender, for example a packet not tied to a server player, nothing opens.
                if (player != null) ClanGui.openMainGui(player);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ─── Linksklick in die Luft ───────────────────────────────────────────────

    /** Client sendet an den Server: "Ich habe in die Luft geschlagen" (Forge meldet das nur auf dem Client). */
    public static void sendLeftClickEmpty() {
        try { CHANNEL.sendToServer(new LeftClickEmptyPacket()); } catch (Exception ignored) {}
    }

    /**
     * Has no payload; the server turns its arrival back into the Forge event.
     */
    public static class LeftClickEmptyPacket {
        public static void encode(LeftClickEmptyPacket msg, FriendlyByteBuf buf) {}
        public static LeftClickEmptyPacket decode(FriendlyByteBuf buf) { return new LeftClickEmptyPacket(); }
        public static void handle(LeftClickEmptyPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // Without a sending player there is no player for the event, so nothing is posted.
                ServerPlayer player = ctx.get().getSender();
                // The same event, now with the server's player, reaches the control handlers.
                if (player != null) MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(player));
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
