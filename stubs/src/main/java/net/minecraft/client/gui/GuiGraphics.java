// Stand-in for Minecraft's GuiGraphics: draws nothing; records each drawing call as a line of text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Renders nothing, unlike the game's GuiGraphics: each call only appends one text line to drawn,
 * so a frame can be read back in call order.
 */
public class GuiGraphics {
    private final int width;
    private final int height;
    private final List<String> drawn = new ArrayList<>();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource(drawn);

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.width = guiWidth;
        this.height = guiHeight;
    }

    /** Models and items drawn into the GUI (e.g. the player in the inventory) are recorded here too. */
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }

    /** What was drawn so far, one line per call, in order. */
    public List<String> getDrawn() { return drawn; }

    private static String tint() {
        float[] c = RenderSystem.getShaderColor();
        // A shader colour of pure opaque white adds nothing to the line; any other colour set
        // through RenderSystem is written out as a tint note instead of being blended in as the
        // game does.
        if (c[0] == 1f && c[1] == 1f && c[2] == 1f && c[3] == 1f) return "";
        return String.format(" tint(%.2f,%.2f,%.2f,%.2f)", c[0], c[1], c[2], c[3]);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %d,%d..%d,%d #%08X", x1, y1, x2, y2, color));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        drawn.add(String.format("blit %s at %d,%d size %dx%d uv %s,%s of %dx%d%s", texture, x, y, width, height,
                fmt(u), fmt(v), texWidth, texHeight, tint()));
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blit(texture, x, y, u, v, width, height, 256, 256);
    }

    private static String fmt(float f) {
        return f == (int) f ? Integer.toString((int) f) : Float.toString(f);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        drawn.add(String.format("item %s at %d,%d", describe(stack), x, y));
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        if (stack.getCount() != 1) drawn.add(String.format("item count %d at %d,%d", stack.getCount(), x, y));
        if (stack.isDamaged()) drawn.add(String.format("item damage %d/%d at %d,%d", stack.getDamageValue(), stack.getMaxDamage(), x, y));
    }

    /**
     * Records only the hover name, while the game's tooltip for a stack also shows the item's
     * other tooltip lines.
     */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        drawn.add(String.format("tooltip at %d,%d: %s", mouseX, mouseY, stack.getHoverName().getString()));
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        drawn.add(String.format("tooltip at %d,%d: %s", mouseX, mouseY, text.getString().replace("\n", "\\n")));
    }

    /** A tooltip of several lines, one per component; recorded with the lines joined by " | ". */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        drawn.add(String.format("tooltip at %d,%d: %s", mouseX, mouseY,
                String.join(" | ", lines.stream().map(Component::getString).toList())));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        drawn.add(String.format("text at %d,%d #%08X: %s", x, y, color, text));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    private static String describe(ItemStack stack) {
        return stack.getCount() + "x " + stack.getHoverName().getString();
    }
}
