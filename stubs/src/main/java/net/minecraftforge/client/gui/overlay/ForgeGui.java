// Stand-in for Forge's ForgeGui: the in-game HUD that draws the registered overlays in order.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ForgeGui {
    private final Minecraft minecraft;

    public ForgeGui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Minecraft getMinecraft() { return minecraft; }

    /** Draws every overlay (vanilla ones as a single recorded line, mod ones by their code). */
    public void render(GuiGraphics graphics, float partialTick) {
        for (NamedGuiOverlay overlay : GuiOverlayManager.getOverlays()) {
            // No RenderGuiOverlayEvent is posted around each overlay in this stub, unlike Forge.
            overlay.overlay().render(this, graphics, partialTick, graphics.guiWidth(), graphics.guiHeight());
        }
    }
}
