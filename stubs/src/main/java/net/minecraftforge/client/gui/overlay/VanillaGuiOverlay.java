// Stand-in for Forge's VanillaGuiOverlay: the vanilla HUD elements, in drawing order (each only records its name).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    HOTBAR("hotbar"),
    PLAYER_HEALTH("player_health"),
    ARMOR_LEVEL("armor_level"),
    FOOD_LEVEL("food_level"),
    EXPERIENCE_BAR("experience_bar"),
    /**
     * Forge lists many more vanilla overlays than these six.
     */
    CHAT_PANEL("chat_panel");

    private final ResourceLocation id;
    private final IGuiOverlay overlay;

    VanillaGuiOverlay(String name) {
        this.id = new ResourceLocation("minecraft", name);
        this.overlay = (gui, graphics, partialTick, w, h) -> graphics.getDrawn().add("hud " + name);
    }

    public ResourceLocation id() { return id; }

    public NamedGuiOverlay type() { return new NamedGuiOverlay(id, overlay); }
}
