// Stand-in for Forge's RegisterEvent: posted on the mod bus by the host; DeferredRegisters fill their registries then.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    /**
     * Carries no registry key, unlike Forge's.
     */
    public RegisterEvent() {}
}
