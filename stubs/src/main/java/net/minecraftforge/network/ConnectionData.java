// Stand-in for Forge's ConnectionData: the mod ids and channels a client announced when it connected.
package net.minecraftforge.network;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ConnectionData {
    private final List<String> modList;
    private final Map<ResourceLocation, String> channels;

    public ConnectionData(List<String> modList, Map<ResourceLocation, String> channels) {
        this.modList = modList;
        this.channels = channels;
    }

    public List<String> getModList() { return modList; }
    public Map<ResourceLocation, String> getChannels() { return channels; }
}
