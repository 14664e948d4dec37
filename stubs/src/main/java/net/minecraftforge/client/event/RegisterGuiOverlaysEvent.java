// Stand-in for Forge's RegisterGuiOverlaysEvent: mods add HUD overlays above/below others (mod bus, client start).
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Registering the same id twice adds two entries here; Forge rejects the duplicate.
 */
public class RegisterGuiOverlaysEvent extends Event {
    public RegisterGuiOverlaysEvent() {}

    private static ResourceLocation id(String id) {
        return new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
    }

    /** Drawn right after (on top of) the overlay `other`. */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        int at = GuiOverlayManager.indexOf(other);
        if (at < 0) throw new IllegalArgumentException("No overlay " + other);
        GuiOverlayManager.add(at + 1, new NamedGuiOverlay(id(id), overlay));
    }

    /** Drawn right before (under) the overlay `other`. */
    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) {
        int at = GuiOverlayManager.indexOf(other);
        if (at < 0) throw new IllegalArgumentException("No overlay " + other);
        GuiOverlayManager.add(at, new NamedGuiOverlay(id(id), overlay));
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        GuiOverlayManager.add(GuiOverlayManager.size(), new NamedGuiOverlay(id(id), overlay));
    }

    public void registerBelowAll(String id, IGuiOverlay overlay) {
        GuiOverlayManager.add(0, new NamedGuiOverlay(id(id), overlay));
    }
}
