// Stand-in for Minecraft's Scoreboard: only what this project calls; teams by name and each player's team.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) { return teamsByName.get(name); }
    public Collection<PlayerTeam> getPlayerTeams() { return Collections.unmodifiableCollection(teamsByName.values()); }
    public Collection<String> getTeamNames() { return Collections.unmodifiableCollection(teamsByName.keySet()); }

    public PlayerTeam addPlayerTeam(String name) {
        if (teamsByName.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(this, name);
        teamsByName.put(name, t);
        onTeamAdded(t);
        return t;
    }
    public void removePlayerTeam(PlayerTeam team) {
        teamsByName.remove(team.getName());
        for (String p : team.getPlayers()) teamsByPlayer.remove(p);
        team.getPlayers().clear();
        onTeamRemoved(team);
    }

    /** Moves the player into the team (out of any other team first). */
    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam old = getPlayersTeam(player);
        if (old != null) removePlayerFromTeam(player);
        teamsByPlayer.put(player, team);
        return team.getPlayers().add(player);
    }
    public boolean removePlayerFromTeam(String player) {
        PlayerTeam t = getPlayersTeam(player);
        if (t == null) return false;
        removePlayerFromTeam(player, t);
        return true;
    }
    public void removePlayerFromTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamsByPlayer.remove(player);
        team.getPlayers().remove(player);
    }
    public PlayerTeam getPlayersTeam(String player) { return teamsByPlayer.get(player); }

    protected void onTeamAdded(PlayerTeam team) {}
    protected void onTeamRemoved(PlayerTeam team) {}
}
