/*
 * Handles teleport requests between players: sendRequest stores a request, acceptRequest or
 * denyRequest consumes it, and an accepted request becomes a countdown that the server-tick
 * handler advances until the sender is moved to the target. Pending requests sit in a concurrent
 * map keyed by the target's UUID and lapse after 60 seconds, while countdowns sit in a
 * synchronized list shared by the accept path and the tick handler. Each tick a countdown is
 * dropped if a player has left, cancelled if the sender is in combat or has moved, and otherwise
 * counted down. Countdowns only progress once register has put the tick handler on the Forge event
 * bus.
 */
package ac.grimforge.anticheat.tpa;

import ac.grimforge.anticheat.combat.CombatManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Verwaltet das TPA-System (Teleport-Anfragen) auf Server-Seite,
 * inklusive 5-Sekunden-Countdown und Bewegungsabbruch.
 */
public class TpaManager {

    /**
     * Keyed by the target, so each target holds at most one pending request: a second request to
     * the same player replaces the first, even from another sender.
     */
    private static final Map<UUID, TpaRequest> PENDING_REQUESTS = new ConcurrentHashMap<>();
    /**
     * Every access from the tick handler iterates inside a synchronized block on this list, as a
     * synchronized list requires for iteration; adds from acceptRequest rely on the list's own
     * locking.
     */
    private static final List<TeleportCountdown> ACTIVE_COUNTDOWNS = Collections.synchronizedList(new ArrayList<>());

    /**
     * Countdowns only run once this instance is on the event bus, because onServerTick is its only
     * subscribed handler.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(new TpaManager());
    }

    /**
     * Stores UUIDs and names rather than player objects, so acceptRequest and denyRequest must
     * look the sender up again in the player list.
     */
    public static class TpaRequest {
        public final UUID senderUuid;
        public final String senderName;
        public final UUID targetUuid;
        public final String targetName;
        /**
         * Wall-clock milliseconds at creation, read only by isExpired.
         */
        public final long timestamp;

        public TpaRequest(ServerPlayer sender, ServerPlayer target) {
            this.senderUuid = sender.getUUID();
            this.senderName = sender.getGameProfile().getName();
            this.targetUuid = target.getUUID();
            this.targetName = target.getGameProfile().getName();
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * Strictly greater than 60000 ms, so a request exactly 60 seconds old still counts as
         * valid.
         */
        public boolean isExpired() {
            // Anfragen verfallen nach 60 Sekunden
            return System.currentTimeMillis() - timestamp > 60_000L;
        }
    }

    /**
     * Holds live player references, so the tick handler must check hasDisconnected on every tick
     * before using them.
     */
    public static class TeleportCountdown {
        public final ServerPlayer sender;
        public final ServerPlayer target;
        /**
         * Block position of the sender at accept time; movement is measured against this, not
         * against the previous tick.
         */
        public final BlockPos initialPos;
        /**
         * Starts at 100 and is decremented once per server tick; the teleport happens on the tick
         * it reaches 0.
         */
        public int ticksRemaining;

        public TeleportCountdown(ServerPlayer sender, ServerPlayer target) {
            this.sender = sender;
            this.target = target;
            this.initialPos = sender.blockPosition();
            this.ticksRemaining = 5 * 20; // 5 Sekunden = 100 Ticks
        }
    }

    /**
     * Sendet eine Anfrage von Sender zu Target.
     */
    public static void sendRequest(ServerPlayer sender, ServerPlayer target) {
        // Compared by UUID, so a request to oneself is rejected before any state changes.
        if (sender.getUUID().equals(target.getUUID())) {
            sender.sendSystemMessage(Component.literal("§cDu kannst dir nicht selbst eine TPA senden!"));
            return;
        }

        // Only the sender's combat state is checked here; the target's is never checked in this
        // class.
        if (CombatManager.isInCombat(sender.getUUID())) {
            int seconds = CombatManager.getRemainingCombatSeconds(sender.getUUID());
            sender.sendSystemMessage(Component.literal("§c§l✖ Du bist noch im Combat! §7(Warte noch §e" + seconds + "s§7)"));
            sender.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
            return;
        }

        TpaRequest request = new TpaRequest(sender, target);
        // Overwrites any earlier request to this target without telling its sender.
        PENDING_REQUESTS.put(target.getUUID(), request);

        // Bestätigung an Sender
        sender.sendSystemMessage(Component.literal("§9[TPA] §fTPA-Anfrage an §b" + target.getGameProfile().getName() + " §fgesendet. (Gültig für 60s)"));

        // Anfrage an Target senden mit Click-Buttons
        Component acceptButton = Component.literal("§a§l[ANNEHMEN]")
                .setStyle(Style.EMPTY
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/accept"))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("§aKlicke um die TPA anzunehmen (/accept)")))
                );

        // Clicking makes the client run /deny; the accept button works the same way with /accept.
        Component denyButton = Component.literal("§c§l[ABLEHNEN]")
                .setStyle(Style.EMPTY
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/deny"))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("§cKlicke um die TPA abzulehnen (/deny)")))
                );

        // Built by appending separate components so each button keeps its own click and hover
        // style inside one chat message.
        Component message = Component.literal("\n\u00a79\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n")
                .append(Component.literal("§b§lTPA §8» §e" + sender.getGameProfile().getName() + " §fhat dir eine Teleport-Anfrage gesendet!\n\n"))
                .append(Component.literal("  "))
                .append(acceptButton)
                .append(Component.literal("    "))
                .append(denyButton)
                .append(Component.literal("\n\u00a79\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"));

        target.sendSystemMessage(message);
        target.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.get(), SoundSource.PLAYERS, 1.0f, 1.5f);
    }

    /**
     * Akzeptiert eine eingehende TPA-Anfrage.
     */
    public static boolean acceptRequest(ServerPlayer target) {
        // Removed before validation, so an expired request, or one whose sender is offline or in
        // combat, is consumed and cannot be accepted later.
        TpaRequest request = PENDING_REQUESTS.remove(target.getUUID());
        if (request == null || request.isExpired()) {
            target.sendSystemMessage(Component.literal("§cDu hast keine offenen oder gültigen TPA-Anfragen."));
            return false;
        }

        // The sender is looked up by UUID because the request stores no player object; a null
        // result means they are no longer online.
        ServerPlayer sender = target.getServer().getPlayerList().getPlayer(request.senderUuid);
        if (sender == null || sender.hasDisconnected()) {
            target.sendSystemMessage(Component.literal("§cDer anfragende Spieler ist nicht mehr online."));
            return false;
        }

        // Prüfe, ob der Sender in einem Combat ist
        if (CombatManager.isInCombat(sender.getUUID())) {
            // Combat is checked again here because time has passed since sendRequest; rejecting
            // here also loses the request, since it was already removed.
            int seconds = CombatManager.getRemainingCombatSeconds(sender.getUUID());
            target.sendSystemMessage(Component.literal("§c" + sender.getGameProfile().getName() + " ist aktuell im Kampf!"));
            sender.sendSystemMessage(Component.literal("§c§l✖ Teleportation verwehrt! §7Du bist noch im Kampf (§e" + seconds + "s§7)"));
            return false;
        }

        target.sendSystemMessage(Component.literal("§a[TPA] §fDu hast die TPA-Anfrage von §e" + sender.getGameProfile().getName() + " §f-angenommen."));
        sender.sendSystemMessage(Component.literal("§a[TPA] §e" + target.getGameProfile().getName() + " §fhat deine TPA-Anfrage angenommen!"));

        // Starte den Countdown
        ACTIVE_COUNTDOWNS.add(new TeleportCountdown(sender, target));

        // True only when a countdown was queued; every failure path returns false after messaging
        // the players.
        return true;
    }

    /**
     * Lehnt eine eingehende TPA-Anfrage ab.
     */
    public static boolean denyRequest(ServerPlayer target) {
        // As in acceptRequest, the request is removed first, so an expired one is discarded and
        // reported as missing.
        TpaRequest request = PENDING_REQUESTS.remove(target.getUUID());
        if (request == null || request.isExpired()) {
            target.sendSystemMessage(Component.literal("§cDu hast keine offenen TPA-Anfragen."));
            return false;
        }

        ServerPlayer sender = target.getServer().getPlayerList().getPlayer(request.senderUuid);
        // A missing sender still leaves the denial in effect; only the notice to them is skipped.
        if (sender != null) {
            sender.sendSystemMessage(Component.literal("§c[TPA] §e" + target.getGameProfile().getName() + " §chat deine TPA-Anfrage abgelehnt."));
        }

        target.sendSystemMessage(Component.literal("§e[TPA] §fTPA-Anfrage abgelehnt."));
        return true;
    }

    /**
     * Wird am Ende jedes Server-Ticks ausgeführt.
     * Tickt alle aktiven Teleport-Countdowns.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Filtering to END makes each countdown advance once per server tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;

        // Holding the list's lock keeps acceptRequest from adding entries while the iterator walks
        // the list.
        synchronized (ACTIVE_COUNTDOWNS) {
            Iterator<TeleportCountdown> it = ACTIVE_COUNTDOWNS.iterator();
            while (it.hasNext()) {
                TeleportCountdown cd = it.next();

                // Prüfe, ob beide Spieler noch online sind
                if (cd.sender == null || cd.sender.hasDisconnected() || cd.target == null || cd.target.hasDisconnected()) {
                    // A countdown whose player left is dropped silently, with no message to
                    // whoever is still online.
                    it.remove();
                    continue;
                }

                // Wenn der Spieler während des Countdowns in den Combat geht
                if (CombatManager.isInCombat(cd.sender.getUUID())) {
                    cd.sender.displayClientMessage(Component.literal("§c§l✖ Teleportation abgebrochen (du bist im Kampf)!"), true);
                    cd.sender.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
                    cd.target.sendSystemMessage(Component.literal("§c[TPA] Teleportation abgebrochen, da " + cd.sender.getGameProfile().getName() + " im Kampf ist."));
                    it.remove();
                    continue;
                }

                // Prüfe, ob der Sender gelaufen/gesprungen ist (Bewegung bricht TPA ab)
                // Kopfdrehung wird nicht als Bewegung gewertet
                if (cd.sender.blockPosition().distSqr(cd.initialPos) > 4.0) { // Bewegt über 2 Blocks weit (fester Toleranzwert)
                    cd.sender.displayClientMessage(Component.literal("§c§l✖ Teleportation abgebrochen (du hast dich bewegt)!"), true);
                    cd.sender.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
                    cd.target.sendSystemMessage(Component.literal("§c[TPA] Teleportation abgebrochen, da " + cd.sender.getGameProfile().getName() + " sich bewegt hat."));
                    it.remove();
                    continue;
                }

                // Decrementing before the check means the first display happens at 80 ticks, which
                // shows 4 seconds. The shown values are 4, 3, 2 and 1 at 80, 60, 40 and 20, and
                // the teleport runs at 0, so 5 is never displayed.
                cd.ticksRemaining--;

                // Alle 20 Ticks (1 Sekunde) actionbar aktualisieren
                if (cd.ticksRemaining % 20 == 0) {
                    // Integer division; since ticksRemaining is a multiple of 20 here, secondsLeft
                    // is exact.
                    int secondsLeft = cd.ticksRemaining / 20;
                    if (secondsLeft > 0) {
                        Component timerText = Component.literal("§9§lTeleportation in §b§l" + secondsLeft + " §9§lSekunden... §7(Nicht bewegen)");
                        cd.sender.displayClientMessage(timerText, true);
                        cd.target.displayClientMessage(Component.literal("§9§l" + cd.sender.getGameProfile().getName() + " wird in §b§l" + secondsLeft + "s §9§lteleportiert..."), true);
                        cd.sender.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8f, 1.2f);
                    } else {
                        // Teleportation ausführen!
                        cd.sender.displayClientMessage(Component.literal("§a§l✨ GO! Teleportiert zu " + cd.target.getGameProfile().getName() + "!"), true);
                        // The messages are sent before teleportTo runs, so both players see them
                        // even if the move changes dimension.
                        cd.target.displayClientMessage(Component.literal("§a§l✨ " + cd.sender.getGameProfile().getName() + " wurde zu dir teleportiert!"), true);
                        
                        // Sender zur Position des Targets teleportieren
                        cd.sender.teleportTo(cd.target.serverLevel(), cd.target.getX(), cd.target.getY(), cd.target.getZ(), cd.target.getYRot(), cd.target.getXRot());
                        cd.sender.playNotifySound(SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);
                        cd.target.playNotifySound(SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);
                        
                        // Removed through the iterator, which is the only way to remove entries
                        // during this loop without a ConcurrentModificationException.
                        it.remove();
                    }
                }
            }
        }
    }
}
