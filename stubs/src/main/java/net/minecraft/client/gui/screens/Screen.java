// Stand-in for Minecraft's Screen: a GUI screen with a title and size; rendering records its text into GuiGraphics.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    /** Plain labelled buttons: text and area; a click inside runs the action. */
    protected final List<Button> buttons = new ArrayList<>();

    public record Button(Component label, int x, int y, int w, int h, Runnable onPress) {
        boolean contains(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    /** Called when the screen is shown or resized. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        buttons.clear();
        init();
    }

    protected void init() {}

    protected void addButton(Component label, int x, int y, int w, int h, Runnable onPress) {
        buttons.add(new Button(label, x, y, w, h, onPress));
    }

    /**
     * Draws the title centred at y 15 and each button as bracketed label text; Minecraft's
     * Screen.render draws no title itself, only its registered renderable widgets.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
        for (Button b : buttons) {
            graphics.drawString(font, "[" + b.label().getString() + "]", b.x(), b.y(), 0xFFFFFF);
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (Button b : buttons) {
            if (b.contains(mouseX, mouseY)) {
                b.onPress().run();
                return true;
            }
        }
        return false;
    }

    public boolean shouldCloseOnEsc() { return true; }

    public boolean isPauseScreen() { return true; }

    public void onClose() { minecraft.setScreen(null); }

    public void removed() {}

    public void tick() {}
}
