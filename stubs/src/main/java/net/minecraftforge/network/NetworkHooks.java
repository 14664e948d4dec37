// Stand-in for Forge's NetworkHooks: the handshake data of a player's connection (from the join line's mods=).
package net.minecraftforge.network;

import java.util.List;
import java.util.Map;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;

public class NetworkHooks {
    public static ConnectionData getConnectionData(Connection connection) {
        if (connection == null) return null;
        List<String> mods = connection.getModList();
        Map<ResourceLocation, String> channels = connection.getChannels();
        return new ConnectionData(mods == null ? List.of() : List.copyOf(mods), channels == null ? Map.of() : Map.copyOf(channels));
    }
}
