// Stand-in for Bukkit's Messenger: plugin channels; a message from a client reaches the channel's listeners.
package org.bukkit.plugin.messaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Messenger {
    private record Incoming(String channel, PluginMessageListener listener) {
    }

    private final Set<String> outgoing = new HashSet<>();
    private final List<Incoming> incoming = new ArrayList<>();

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        // The plugin is ignored and the channel name goes unchecked, while Bukkit's messenger
        // validates the name and throws on a bad one.
        outgoing.add(channel);
    }

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.add(new Incoming(channel, listener));
    }

    public boolean isOutgoingChannelRegistered(String channel) {
        return outgoing.contains(channel);
    }

    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        for (Incoming i : new ArrayList<>(incoming)) {
            if (i.channel.equals(channel)) i.listener.onPluginMessageReceived(channel, source, message);
        }
    }
}
