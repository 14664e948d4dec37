// Stand-in for Forge's RegisterKeyMappingsEvent: mods register their KeyMappings (mod bus, client start).
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings;

    /** mappings: the client's list of active key mappings; register adds to it. */
    public RegisterKeyMappingsEvent(List<KeyMapping> mappings) { this.mappings = mappings; }

    public void register(KeyMapping key) {
        // Skips repeats; Forge always appends.
        if (!mappings.contains(key)) mappings.add(key);
    }
}
