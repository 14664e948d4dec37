// Stand-in for Bukkit's AsyncPlayerChatEvent: the line is String.format(format, name, message).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public class AsyncPlayerChatEvent extends CancellableEvent {
    private final Player player;
    private String message;
    private String format = "<%1$s> %2$s";

    public AsyncPlayerChatEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() { return player; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getFormat() { return format; }
    /**
     * The format is stored unchecked here, while Bukkit's setFormat tries it and throws on a bad
     * one.
     */
    public void setFormat(String format) { this.format = format; }
}
