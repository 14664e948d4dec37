// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket: only what this project calls; tab-list entries (name, listed, display name), as plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

public class ClientboundPlayerInfoUpdatePacket implements Packet<ClientGamePacketListener> {
    public enum Action { ADD_PLAYER, INITIALIZE_CHAT, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME }

    /** One player row: id, name, listed flag and tab-list display name (null = plain name). */
    public record Entry(UUID profileId, String name, boolean listed, Component displayName) {}

    private final EnumSet<Action> actions;
    private final List<Entry> entries = new ArrayList<>();

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = EnumSet.copyOf(actions);
        for (ServerPlayer p : players)
            entries.add(new Entry(p.getUUID(), p.getGameProfile().getName(), true, p.getTabListDisplayName()));
    }

    public ClientboundPlayerInfoUpdatePacket(Action action, ServerPlayer player) { this(EnumSet.of(action), List.of(player)); }

    public EnumSet<Action> actions() { return actions; }
    public List<Entry> entries() { return entries; }
}
