// Stand-in for Minecraft's Font: text width by a fixed glyph width (6 px incl. spacing), 9 px line height.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) { i++; continue; } // formatting code: not drawn
            w += 6;
        }
        return w;
    }

    /**
     * Styles are ignored here, while in Minecraft bold text is wider.
     */
    public int width(Component text) { return width(text.getString()); }
}
