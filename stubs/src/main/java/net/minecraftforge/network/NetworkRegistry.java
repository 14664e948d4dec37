// Stand-in for Forge's NetworkRegistry: creates SimpleChannels and holds the version-test helpers.
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** The version a side reports when it does not have the channel (a vanilla peer). */
    public static final String ABSENT = "ABSENT \uD83E\uDD14";
    public static final String ACCEPTVANILLA = "ALLOWVANILLA \uD83D\uDC93\uD83D\uDC93\uD83D\uDC93";

    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
        if (CHANNELS.putIfAbsent(name, channel) != null) throw new IllegalArgumentException("Network channel " + name + " already registered");
        return channel;
    }

    /** Accepts the given version, a peer without the channel, or a vanilla peer. */
    public static Predicate<String> acceptMissingOr(String protocolVersion) {
        return v -> protocolVersion.equals(v) || ABSENT.equals(v) || ACCEPTVANILLA.equals(v);
    }

    public static Predicate<String> acceptMissingOr(Predicate<String> versionCheck) {
        return v -> versionCheck.test(v) || ABSENT.equals(v) || ACCEPTVANILLA.equals(v);
    }

    public static Map<ResourceLocation, SimpleChannel> channels() { return CHANNELS; }
}
