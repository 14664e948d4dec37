// Stand-in for Forge's PacketDistributor: picks who receives a message (one player, an entity's watchers, everyone, the server).
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    /** To the one player supplied. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p), NetworkDirection.PLAY_TO_CLIENT);

    /** To every player in the entity's level (who can see it), and to the entity itself if it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(PacketDistributor::trackingAndSelf, NetworkDirection.PLAY_TO_CLIENT);

    /** To every player in the entity's level except itself. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> {
        List<ServerPlayer> out = trackingAndSelf(e);
        out.remove(e);
        return out;
    }, NetworkDirection.PLAY_TO_CLIENT);

    /** To every online player. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : new ArrayList<>(server.getPlayerList().getPlayers());
    }, NetworkDirection.PLAY_TO_CLIENT);

    /** From the client to the server. */
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(v -> List.of(), NetworkDirection.PLAY_TO_SERVER);

    private final Function<T, List<ServerPlayer>> receivers;
    private final NetworkDirection direction;

    private PacketDistributor(Function<T, List<ServerPlayer>> receivers, NetworkDirection direction) {
        this.receivers = receivers;
        this.direction = direction;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> receivers.apply(input.get()), direction);
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> receivers.apply(null), direction);
    }

    private static List<ServerPlayer> trackingAndSelf(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                // Any player in the same level counts here; Forge sends only to players whose
                // client tracks the entity.
                if (p == entity || p.level() == entity.level()) out.add(p);
            }
        }
        if (entity instanceof ServerPlayer self && !out.contains(self)) out.add(self);
        return out;
    }

    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;
        private final NetworkDirection direction;

        PacketTarget(Supplier<List<ServerPlayer>> players, NetworkDirection direction) {
            this.players = players;
            this.direction = direction;
        }

        public List<ServerPlayer> players() { return players.get(); }
        public NetworkDirection getDirection() { return direction; }
    }
}
