// Stand-in for Minecraft's ClientboundSetPlayerTeamPacket: only what this project calls; a scoreboard team change, as plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.PlayerTeam;

import java.util.Collection;
import java.util.List;

public class ClientboundSetPlayerTeamPacket implements Packet<ClientGamePacketListener> {
    public enum Action { ADD, REMOVE }

    /**
     * Only the team name and player names are kept; Minecraft's packet also carries the team's
     * display settings, such as prefix, suffix and colour, when a team is added or modified.
     */
    private final String name;
    private final int method;          // 0 add, 1 remove team, 2 modify, 3 join players, 4 leave players
    private final List<String> players;

    private ClientboundSetPlayerTeamPacket(String name, int method, Collection<String> players) {
        this.name = name; this.method = method; this.players = List.copyOf(players);
    }

    public static ClientboundSetPlayerTeamPacket createAddOrModifyPacket(PlayerTeam team, boolean create) {
        return new ClientboundSetPlayerTeamPacket(team.getName(), create ? 0 : 2, create ? team.getPlayers() : List.of());
    }

    public static ClientboundSetPlayerTeamPacket createRemovePacket(PlayerTeam team) {
        return new ClientboundSetPlayerTeamPacket(team.getName(), 1, List.of());
    }

    public static ClientboundSetPlayerTeamPacket createPlayerPacket(PlayerTeam team, String player, Action action) {
        return new ClientboundSetPlayerTeamPacket(team.getName(), action == Action.ADD ? 3 : 4, List.of(player));
    }

    public String getName() { return name; }
    public int getMethod() { return method; }
    public Collection<String> getPlayers() { return players; }
}
