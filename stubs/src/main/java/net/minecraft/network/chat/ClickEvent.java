// Stand-in for Minecraft's ClickEvent: only what this project calls; an action and its value.
package net.minecraft.network.chat;

public class ClickEvent {
    public enum Action { OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) { this.action = action; this.value = value; }

    public Action getAction() { return action; }
    public String getValue() { return value; }

    @Override public boolean equals(Object o) {
        return o instanceof ClickEvent c && c.action == action && java.util.Objects.equals(c.value, value);
    }
    @Override public int hashCode() { return action.hashCode() * 31 + java.util.Objects.hashCode(value); }
    @Override public String toString() { return "ClickEvent{action=" + action + ", value='" + value + "'}"; }
}
