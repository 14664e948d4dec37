/*
 * Hides the name tag of each online player who has the invisibility effect or is vanished by
 * moving them into a scoreboard team whose name-tag visibility is NEVER. A server-tick handler
 * checks every player once per 20 ticks and calls hideNametag or showNametag for each.
 * ORIGINAL_TEAMS carries each player's earlier team between the two calls, so showNametag can put
 * the player back.
 */
package ac.grimforge.anticheat.vanish;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * All players with the invisibility effect or in vanish have their nameplate
 * hidden so they are truly invisible: no model and no name.
 * Uses a Scoreboard team with {@link Team.Visibility#NEVER} for these players
 * and restores their previous team once they become visible again.
 */
public class NametagHider {

    /**
     * The team a player belonged to before being moved into grimforge_hidden, keyed by UUID; a
     * player with no team gets no entry and simply leaves the hidden team when shown again.
     */
    private static final Map<UUID, PlayerTeam> ORIGINAL_TEAMS = new HashMap<>();
    private static int tickCounter = 0;

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new NametagHider());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // Run every 20 ticks (1 second) to catch new players/team changes
        tickCounter++;
        // With the counter starting at 0, the check passes only when it reaches 20, 40, 60 and so
        // on.
        if (tickCounter % 20 != 0) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            boolean shouldHideNametag = player.hasEffect(MobEffects.INVISIBILITY) || VanishManager.isVanished(player.getUUID());

            if (shouldHideNametag) {
                hideNametag(player);
            } else {
                showNametag(player);
            }
        }
    }

    private static void hideNametag(ServerPlayer player) {
        Scoreboard scoreboard = player.getScoreboard();
        PlayerTeam currentTeam = scoreboard.getPlayersTeam(player.getScoreboardName());

        // Any team that already hides names, grimforge_hidden included, is left alone, so repeated
        // scans neither rewrite ORIGINAL_TEAMS nor move the player again.
        if (currentTeam != null && currentTeam.getNameTagVisibility() == Team.Visibility.NEVER)
            return;

        // Only the first team seen is recorded, so a later pass cannot overwrite it.
        if (currentTeam != null && !ORIGINAL_TEAMS.containsKey(player.getUUID())) {
            ORIGINAL_TEAMS.put(player.getUUID(), currentTeam);
        }

        PlayerTeam hiddenTeam = scoreboard.getPlayerTeam("grimforge_hidden");
        if (hiddenTeam == null) {
            hiddenTeam = scoreboard.addPlayerTeam("grimforge_hidden");
            hiddenTeam.setNameTagVisibility(Team.Visibility.NEVER);
        }

        scoreboard.addPlayerToTeam(player.getScoreboardName(), hiddenTeam);
    }

    private static void showNametag(ServerPlayer player) {
        Scoreboard scoreboard = player.getScoreboard();
        PlayerTeam currentTeam = scoreboard.getPlayersTeam(player.getScoreboardName());

        // Only players sitting in grimforge_hidden are touched; a player put into another team
        // meanwhile keeps that team.
        if (currentTeam != null && currentTeam.getName().equals("grimforge_hidden")) {
            scoreboard.removePlayerFromTeam(player.getScoreboardName(), currentTeam);

            PlayerTeam originalTeam = ORIGINAL_TEAMS.get(player.getUUID());
            if (originalTeam != null) {
                scoreboard.addPlayerToTeam(player.getScoreboardName(), originalTeam);
                ORIGINAL_TEAMS.remove(player.getUUID());
            }
        }
    }
}
