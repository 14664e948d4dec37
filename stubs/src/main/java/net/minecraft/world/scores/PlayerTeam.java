// Stand-in for Minecraft's PlayerTeam: only what this project calls; a named team with members, prefix/suffix, colour.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private Component playerPrefix = Component.empty();
    private Component playerSuffix = Component.empty();
    private ChatFormatting color = ChatFormatting.RESET;
    private Visibility nameTagVisibility = Visibility.ALWAYS;
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = Component.literal(name);
    }

    public Scoreboard getScoreboard() { return scoreboard; }
    @Override public String getName() { return name; }
    @Override public Collection<String> getPlayers() { return players; }

    public Component getDisplayName() { return displayName; }
    /**
     * These setters only store the value, while Minecraft's setters also tell the scoreboard that
     * the team changed.
     */
    public void setDisplayName(Component c) { displayName = c; }
    public Component getPlayerPrefix() { return playerPrefix; }
    public void setPlayerPrefix(Component c) { playerPrefix = c == null ? Component.empty() : c; }
    public Component getPlayerSuffix() { return playerSuffix; }
    public void setPlayerSuffix(Component c) { playerSuffix = c == null ? Component.empty() : c; }
    public ChatFormatting getColor() { return color; }
    public void setColor(ChatFormatting c) { color = c; }
    @Override public Visibility getNameTagVisibility() { return nameTagVisibility; }
    public void setNameTagVisibility(Visibility v) { nameTagVisibility = v; }
    public boolean isAllowFriendlyFire() { return allowFriendlyFire; }
    public void setAllowFriendlyFire(boolean b) { allowFriendlyFire = b; }
    public boolean canSeeFriendlyInvisibles() { return seeFriendlyInvisibles; }
    public void setSeeFriendlyInvisibles(boolean b) { seeFriendlyInvisibles = b; }

    /** The member name as shown: prefix + name + suffix. */
    public Component getFormattedName(Component name) {
        // The team colour is not applied here, whereas Minecraft styles the result with the colour
        // unless it is RESET.
        return Component.empty().append(playerPrefix).append(name).append(playerSuffix);
    }

    @Override public String toString() { return "PlayerTeam{" + name + " " + players + "}"; }
}
