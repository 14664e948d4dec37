// Stand-in for Forge's SimpleChannel: indexed mod messages, really encoded into a FriendlyByteBuf and decoded on the receiving side.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Delivery: a message to the server is handled with the local client's player as sender. A message
 * to a player is handled in this process when that player is the local client player (started
 * with --client); for any other player the player records it (printed as `[Name packet] Class`).
 */
public class SimpleChannel {
    private record Registration<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                   Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Supplier<String> protocolVersion;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Registration<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> protocolVersion,
                         Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public ResourceLocation getName() { return name; }
    public String getProtocolVersion() { return protocolVersion.get(); }
    public boolean isRemotePresent(String remoteVersion, boolean remoteIsServer) {
        return (remoteIsServer ? clientAcceptedVersions : serverAcceptedVersions).test(remoteVersion);
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder,
                                      BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Message index " + index + " already used on " + name);
        Registration<MSG> reg = new Registration<>(index, messageType, encoder, decoder, messageConsumer);
        byIndex.put(index, reg);
        byType.put(messageType, reg);
    }

    /** Encodes the message: the index byte, then the encoder's payload. */
    @SuppressWarnings("unchecked")
    public <MSG> FriendlyByteBuf encode(MSG message) {
        Registration<MSG> reg = (Registration<MSG>) byType.get(message.getClass());
        if (reg == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(reg.index());
        reg.encoder().accept(message, buf);
        return buf;
    }

    /** Decodes one message from the bytes and runs its handler with a context for this direction. */
    @SuppressWarnings("unchecked")
    private <MSG> void receive(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        int index = buf.readUnsignedByte();
        Registration<MSG> reg = (Registration<MSG>) byIndex.get(index);
        if (reg == null) throw new IllegalStateException("Unknown message index " + index + " on channel " + name);
        MSG msg = reg.decoder().apply(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Message " + reg.type().getSimpleName() + " left " + buf.readableBytes() + " unread bytes");
        }
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
        reg.handler().accept(msg, () -> ctx);
    }

    public <MSG> void sendToServer(MSG message) {
        ServerPlayer local = Minecraft.getInstance().localServerPlayer();
        if (local == null) throw new IllegalStateException("No client connection to send " + message.getClass().getSimpleName() + " to the server");
        FriendlyByteBuf buf = encode(message);
        // The message is decoded and handled at once on the calling thread, where Forge sends the
        // bytes over the client connection and the server handles them later.
        receive(buf, NetworkDirection.PLAY_TO_SERVER, local);
    }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
            return;
        }
        List<ServerPlayer> players = new ArrayList<>(target.players());
        for (ServerPlayer player : players) {
            if (player == null || player.hasDisconnected()) continue; // a closed connection drops it
            FriendlyByteBuf buf = encode(message);
            if (Minecraft.isLocal(player)) {
                receive(buf, NetworkDirection.PLAY_TO_CLIENT, null);
            } else {
                buf.release();
                // No bytes reach other players: the encoded buffer is freed and only the class
                // name is recorded, where Forge sends the packet over that player's connection.
                player.receivePacketRecord(message.getClass().getSimpleName());
            }
        }
    }
}
