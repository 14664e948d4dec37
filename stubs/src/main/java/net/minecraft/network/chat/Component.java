// Stand-in for Minecraft's Component: only what this project calls; a text tree (literal or translation
// key, a style, siblings). getString() joins the plain text as written, section-sign codes included.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The literal text or translation key of this node alone. */
    String getContentsText();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent plainCopy();

    MutableComponent copy();

    default String getString() {
        StringBuilder sb = new StringBuilder(getContentsText());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    static MutableComponent literal(String text) { return new MutableComponent(text == null ? "null" : text, null, new Object[0]); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static Component nullToEmpty(String s) { return s == null ? empty() : literal(s); }

    /** JSON text conversion, handed on to bungee-chat's serializer. */
    final class Serializer {
        private Serializer() {}

        public static String toJson(Component c) { return ChatJson.toJson(c); }

        public static MutableComponent fromJson(String json) { return json == null ? null : ChatJson.fromJson(json); }
    }
}
