// Stand-in for Minecraft's UserBanListEntry: only what this project calls; one banned player with who/when/why.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.Date;

/**
 * Null arguments get the same defaults as Minecraft's entry, and no expiry date means the ban
 * never expires.
 */
public class UserBanListEntry {
    private final GameProfile user;
    private final Date created;
    private final String source;
    private final Date expires;
    private final String reason;

    public UserBanListEntry(GameProfile user) { this(user, null, null, null, null); }

    public UserBanListEntry(GameProfile user, Date created, String source, Date expires, String reason) {
        this.user = user;
        this.created = created == null ? new Date() : created;
        this.source = source == null ? "(Unknown)" : source;
        this.expires = expires;
        this.reason = reason == null ? "Banned by an operator." : reason;
    }

    public GameProfile getUser() { return user; }
    public Date getCreated() { return created; }
    public String getSource() { return source; }
    public Date getExpires() { return expires; }
    public String getReason() { return reason; }

    public boolean hasExpired() { return expires != null && expires.before(new Date()); }
}
