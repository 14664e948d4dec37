// Stand-in helper for Component.Serializer: converts components to and from bungee-chat's components,
// whose serializer writes and reads the JSON text format.
package net.minecraft.network.chat;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.TranslatableComponent;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.md_5.bungee.chat.ComponentSerializer;
import net.minecraft.ChatFormatting;

final class ChatJson {
    private ChatJson() {}

    static String toJson(Component c) { return ComponentSerializer.toString(toBungee(c)); }

    static MutableComponent fromJson(String json) {
        BaseComponent[] parts = ComponentSerializer.parse(json);
        if (parts.length == 1) return fromBungee(parts[0]);
        // Several top-level parts go under an empty root here; Minecraft's serializer makes the
        // first element of a JSON array the parent and appends the rest to it.
        MutableComponent root = Component.empty();
        for (BaseComponent p : parts) root.append(fromBungee(p));
        return root;
    }

    static BaseComponent toBungee(Component c) {
        BaseComponent b;
        if (c instanceof MutableComponent m && m.isTranslatable()) {
            Object[] args = new Object[m.getArgs().length];
            for (int i = 0; i < args.length; i++)
                args[i] = m.getArgs()[i] instanceof Component a ? toBungee(a) : String.valueOf(m.getArgs()[i]);
            b = new TranslatableComponent(m.getKey(), args);
        } else {
            b = new TextComponent(c.getContentsText());
        }
        Style s = c.getStyle();
        if (s.getColor() != null) b.setColor(net.md_5.bungee.api.ChatColor.getByChar(s.getColor().getChar()));
        b.setBold(s.boldRaw());
        b.setItalic(s.italicRaw());
        b.setUnderlined(s.underlinedRaw());
        b.setStrikethrough(s.strikethroughRaw());
        b.setObfuscated(s.obfuscatedRaw());
        if (s.getClickEvent() != null)
            b.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(
                    net.md_5.bungee.api.chat.ClickEvent.Action.valueOf(s.getClickEvent().getAction().name()),
                    s.getClickEvent().getValue()));
        if (s.getHoverEvent() != null) {
            // Only show_text hovers are carried over; Minecraft's serializer also writes show_item
            // and show_entity hovers, which are dropped here.
            Component hover = s.getHoverEvent().getValue(HoverEvent.Action.SHOW_TEXT);
            if (hover != null)
                b.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT,
                        new Text(new BaseComponent[]{toBungee(hover)})));
        }
        for (Component sib : c.getSiblings()) b.addExtra(toBungee(sib));
        return b;
    }

    static MutableComponent fromBungee(BaseComponent b) {
        MutableComponent m;
        if (b instanceof TranslatableComponent t) {
            Object[] args = t.getWith() == null ? new Object[0]
                    : t.getWith().stream().map(ChatJson::fromBungee).toArray();
            m = Component.translatable(t.getTranslate(), args);
        } else if (b instanceof TextComponent t) {
            m = Component.literal(t.getText());
        } else {
            // Keybind, score, selector and other component kinds become plain literal text here,
            // unlike Minecraft, which keeps their own component types.
            m = Component.literal(b.toPlainText());
        }
        Style s = Style.EMPTY;
        if (b.getColorRaw() != null) {
            ChatFormatting f = ChatFormatting.getByName(b.getColorRaw().getName());
            if (f != null) s = s.withColor(f);
        }
        s = s.withBold(b.isBoldRaw()).withItalic(b.isItalicRaw()).withUnderlined(b.isUnderlinedRaw())
                .withStrikethrough(b.isStrikethroughRaw()).withObfuscated(b.isObfuscatedRaw());
        if (b.getClickEvent() != null)
            s = s.withClickEvent(new ClickEvent(ClickEvent.Action.valueOf(b.getClickEvent().getAction().name()),
                    b.getClickEvent().getValue()));
        if (b.getHoverEvent() != null && b.getHoverEvent().getAction() == net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT
                && !b.getHoverEvent().getContents().isEmpty() && b.getHoverEvent().getContents().get(0) instanceof Text txt) {
            Object v = txt.getValue();
            Component hv = v instanceof BaseComponent[] arr && arr.length > 0 ? fromBungee(arr[0]) : Component.literal(String.valueOf(v));
            s = s.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hv));
        }
        m.setStyle(s);
        if (b.getExtra() != null) for (BaseComponent e : b.getExtra()) m.append(fromBungee(e));
        return m;
    }
}
