// Stand-in for Minecraft's Connection: only what this project calls; a player's network link, here a netty
// EmbeddedChannel whose pipeline ends in a handler named "packet_handler". Packets sent pass the pipeline
// (so project handlers see them) and are then handed to the receiver (the host records and prints them).
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Connection {
    private final EmbeddedChannel channel;
    private final List<String> modList;
    private final List<String> resourcePacks;
    private final Map<ResourceLocation, String> channels = new LinkedHashMap<>();
    private Consumer<Packet<?>> receiver = p -> {};
    private boolean connected = true;

    public Connection(List<String> modList, List<String> resourcePacks) {
        this.modList = new ArrayList<>(modList);
        this.resourcePacks = new ArrayList<>(resourcePacks);
        this.channel = new EmbeddedChannel();
        this.channel.pipeline().addLast("packet_handler", new ChannelInboundHandlerAdapter());
    }

    public Channel channel() { return channel; }

    /** Stand-in host hook: where packets arrive after passing the channel's pipeline. */
    public void setReceiver(Consumer<Packet<?>> receiver) { this.receiver = receiver; }

    public void send(Packet<?> packet) {
        // Packets sent after disconnect are dropped; Minecraft queues packets sent while its
        // channel is not open.
        if (!connected) return;
        channel.writeAndFlush(packet);
        Object out;
        while ((out = channel.readOutbound()) != null) {
            if (out instanceof Packet<?> p) receiver.accept(p);
        }
    }

    public boolean isConnected() { return connected; }

    public void disconnect() {
        connected = false;
        channel.close();
    }

    /** The mod ids the client announced when it joined (the join line's mods=...). */
    public List<String> getModList() { return Collections.unmodifiableList(modList); }

    /** The resource packs the client has active (the join line's packs=...). */
    public List<String> getResourcePacks() { return Collections.unmodifiableList(resourcePacks); }

    /** The network channels the client announced, with their versions. */
    public Map<ResourceLocation, String> getChannels() { return channels; }
}
