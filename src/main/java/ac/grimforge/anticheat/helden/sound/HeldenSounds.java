/*
 * Declares one sound event in the grimforge namespace through a deferred register, which only
 * creates it once register has attached that register to the given event bus.
 */
package ac.grimforge.anticheat.helden.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class HeldenSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "grimforge");

    /**
     * Registry name and sound location are both grimforge:helden; get() on this object only works
     * after registration has run.
     */
    public static final RegistryObject<SoundEvent> HELDEN_DEATH =
            SOUNDS.register("helden", () ->
                    SoundEvent.createVariableRangeEvent(
                            new ResourceLocation("grimforge", "helden")
                    )
            );

    public static void register(IEventBus eventBus) {
        SOUNDS.register(eventBus);
    }
}
