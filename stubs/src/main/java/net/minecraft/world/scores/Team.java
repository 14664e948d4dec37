// Stand-in for Minecraft's Team: only what this project calls.
package net.minecraft.world.scores;

import java.util.Collection;

public abstract class Team {
    public abstract String getName();
    public abstract Collection<String> getPlayers();
    public abstract Visibility getNameTagVisibility();

    public boolean isAlliedTo(Team other) { return other == this; }

    public enum Visibility {
        ALWAYS("always"), NEVER("never"), HIDE_FOR_OTHER_TEAMS("hideForOtherTeams"), HIDE_FOR_OWN_TEAM("hideForOwnTeam");

        public final String name;

        Visibility(String name) { this.name = name; }
    }
}
