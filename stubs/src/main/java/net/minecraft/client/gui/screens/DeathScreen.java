// Stand-in for Minecraft's DeathScreen: "You died" title with respawn / title-screen buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    private final boolean hardcore;
    private final Component causeOfDeath;

    public DeathScreen(Component causeOfDeath, boolean hardcore) {
        super(Component.literal(hardcore ? "Game over!" : "You Died!"));
        this.hardcore = hardcore;
        this.causeOfDeath = causeOfDeath;
    }

    public boolean isHardcore() { return hardcore; }
    public Component getCauseOfDeath() { return causeOfDeath; }

    @Override
    protected void init() {
        addButton(Component.literal(hardcore ? "Spectate world" : "Respawn"), width / 2 - 100, height / 4 + 72, 200, 20, this::respawn);
        // This only closes the screen; the game quits to the title here.
        addButton(Component.literal("Title Screen"), width / 2 - 100, height / 4 + 96, 200, 20, () -> minecraft.setScreen(null));
    }

    /** The server respawns the player on its own; the client just leaves the screen. */
    private void respawn() {
        // This only closes the screen; the game also sends a respawn request.
        minecraft.setScreen(null);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0x60500000);
        super.render(graphics, mouseX, mouseY, partialTick);
        if (causeOfDeath != null) graphics.drawCenteredString(font, causeOfDeath, width / 2, 85, 0xFFFFFF);
    }

    @Override public boolean shouldCloseOnEsc() { return false; }
    @Override public boolean isPauseScreen() { return false; }
}
