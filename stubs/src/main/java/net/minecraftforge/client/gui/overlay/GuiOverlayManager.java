// Stand-in for Forge's GuiOverlayManager: the ordered list of HUD overlays (vanilla ones plus those registered by mods).
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;

public class GuiOverlayManager {
    private static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();

    static {
        for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) OVERLAYS.add(v.type());
    }

    public static List<NamedGuiOverlay> getOverlays() { return List.copyOf(OVERLAYS); }

    /** Used by RegisterGuiOverlaysEvent. */
    public static synchronized void add(int index, NamedGuiOverlay overlay) {
        for (NamedGuiOverlay o : OVERLAYS) {
            if (o.id().equals(overlay.id())) throw new IllegalStateException("Overlay already registered: " + overlay.id());
        }
        // This stub accepts overlays at any time; Forge fixes the list once registration ends.
        OVERLAYS.add(index, overlay);
    }

    public static synchronized int indexOf(net.minecraft.resources.ResourceLocation id) {
        for (int i = 0; i < OVERLAYS.size(); i++) if (OVERLAYS.get(i).id().equals(id)) return i;
        return -1;
    }

    public static synchronized int size() { return OVERLAYS.size(); }
}
