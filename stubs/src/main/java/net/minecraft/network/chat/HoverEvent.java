// Stand-in for Minecraft's HoverEvent: only what this project calls; an action and its value.
package net.minecraft.network.chat;

public class HoverEvent {
    public static final class Action<T> {
        /**
         * Only SHOW_TEXT exists in this stub; Minecraft's HoverEvent.Action also has SHOW_ITEM and
         * SHOW_ENTITY.
         */
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");
        private final String name;
        private Action(String name) { this.name = name; }
        public String getName() { return name; }
        @Override public String toString() { return "<action " + name + ">"; }
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) { this.action = action; this.value = value; }

    public Action<?> getAction() { return action; }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> a) { return action == a ? (T) value : null; }

    @Override public boolean equals(Object o) {
        return o instanceof HoverEvent h && h.action == action && java.util.Objects.equals(h.value, value);
    }
    @Override public int hashCode() { return action.hashCode() * 31 + java.util.Objects.hashCode(value); }
    @Override public String toString() { return "HoverEvent{action=" + action + ", value='" + value + "'}"; }
}
