/*
 * Every tenth ending server tick, unless the endzone is active, sends each online player a
 * separate entity-data packet for every other player in the same level, setting or clearing that
 * target's glowing bit depending on whether both players have the same clan ID. The target's
 * current server-side flags are read and only bit 0x40 is changed, and each packet goes to one
 * receiver alone, so viewers can see different glow states for the same target. The tick counter
 * is static and shared across instances, and register must be called once to subscribe an instance
 * to the Forge event bus.
 */
package ac.grimforge.anticheat.clan;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Clan-Glowing per Custom-Packet.
 *
 * Alle 10 Ticks (nicht während aktiver Endzone):
 * - Nur Spieler im selben Dimension-Level
 * - Spieler desselben Clans sehen sich gegenseitig leuchtend, alle anderen ohne Glowing
 */
public class ClanGlowManager {

    /**
     * Counts only ending-phase ticks outside the endzone, so the 10-tick period pauses while the
     * endzone is active.
     */
    private static int tickCounter = 0;

    /**
     * The vanilla entity flags byte, data slot 0 (Entity's DATA_SHARED_FLAGS_ID), since the packet
     * overwrites that slot on the client.
     */
    private static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID =
            EntityDataSerializers.BYTE.createAccessor(0);

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new ClanGlowManager());
        AntiCheatMod.LOGGER.info("[GrimForge] ClanGlowManager (Exklusives Clan-Glowing) registriert!");
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both START and END phases, and filtering to END keeps this to
        // one count per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        if (GrimConfig.get().isEndzoneActive()) return;

        tickCounter++;
        if (tickCounter % 10 != 0) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        List<ServerPlayer> players = server.getPlayerList().getPlayers();

        // With fewer than two players there is no viewer and target pair to update.
        if (players.size() < 2) return;

        for (ServerPlayer viewer : players) {
            if (viewer == null || viewer.hasDisconnected()) continue;

            Clan viewerClan = ClanManager.getClanByPlayer(viewer.getUUID());

            for (ServerPlayer target : players) {
                if (target == null || target == viewer || target.hasDisconnected()) continue;
                // Players in a different level are skipped and receive no packet for that target
                // this round.
                if (target.level() != viewer.level()) continue;

                Clan targetClan = ClanManager.getClanByPlayer(target.getUUID());

                // A player without a clan never counts as same clan, even next to another clanless
                // player; for example, viewer clan null and target clan null give false, so the
                // glow bit is cleared.
                boolean isSameClan = viewerClan != null && targetClan != null
                        && viewerClan.getId().equals(targetClan.getId());

                if (isSameClan) {
                    sendGlowPacket(viewer, target, true);
                } else {
                    sendGlowPacket(viewer, target, false);
                }
            }
        }
    }

    private static void sendGlowPacket(ServerPlayer receiver, ServerPlayer target, boolean glow) {
        // Starting from the real flags keeps every other bit intact; for example, 0x02 with glow
        // true becomes 0x42, and 0x42 with glow false becomes 0x02.
        byte currentFlags = target.getEntityData().get(DATA_SHARED_FLAGS_ID);
        // 0x40 = Glowing-Bit der gemeinsamen Entity-Flags
        byte newFlags = (byte) (glow ? (currentFlags | 0x40) : (currentFlags & ~0x40));

        List<SynchedEntityData.DataValue<?>> values = List.of(
                SynchedEntityData.DataValue.create(DATA_SHARED_FLAGS_ID, newFlags)
        );

        ClientboundSetEntityDataPacket packet = new ClientboundSetEntityDataPacket(
                target.getId(),
                values
        );

        // Only this receiver gets the packet, so it changes how this one viewer sees the target,
        // and the state is resent every 10 ticks.
        receiver.connection.send(packet);
    }
}
