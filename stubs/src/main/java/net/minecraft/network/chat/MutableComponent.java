// Stand-in for Minecraft's MutableComponent: only what this project calls; a component that can be styled and extended.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MutableComponent implements Component {
    private final String text;        // literal text, or null for a translation
    private final String key;         // translation key
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public boolean isTranslatable() { return key != null; }
    public String getKey() { return key; }
    public Object[] getArgs() { return args; }
    public String getLiteralText() { return text; }

    @Override public String getContentsText() {
        if (text != null) return text;
        // No language files: a translation shows its key, followed by its arguments.
        if (args.length == 0) return key;
        // Minecraft fills a translation's arguments into the placeholders of its translated
        // format; here they are appended after the key with spaces, so key "k" with arguments 1
        // and 2 reads "k 1 2".
        StringBuilder sb = new StringBuilder(key);
        for (Object a : args) sb.append(' ').append(a instanceof Component c ? c.getString() : String.valueOf(a));
        return sb.toString();
    }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    @Override public MutableComponent plainCopy() { return new MutableComponent(text, key, args); }

    @Override public MutableComponent copy() {
        MutableComponent c = plainCopy();
        c.style = style;
        for (Component s : siblings) c.siblings.add(s.copy());
        return c;
    }

    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent setStyle(Style s) { this.style = s; return this; }
    public MutableComponent withStyle(Style s) { this.style = s.applyTo(style); return this; }
    public MutableComponent withStyle(ChatFormatting f) { this.style = style.applyFormat(f); return this; }
    public MutableComponent withStyle(ChatFormatting... fs) { this.style = style.applyFormats(fs); return this; }
    public MutableComponent withStyle(java.util.function.UnaryOperator<Style> op) { this.style = op.apply(style); return this; }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(m.text, text) && Objects.equals(m.key, key)
                && java.util.Arrays.equals(m.args, args) && m.style.equals(style) && m.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, key, style, siblings); }
    @Override public String toString() { return getString(); }
}
