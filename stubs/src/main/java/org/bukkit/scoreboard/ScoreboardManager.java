// Stand-in for Bukkit's ScoreboardManager: the server's one main scoreboard.
package org.bukkit.scoreboard;

public class ScoreboardManager {
    private final Scoreboard main = new Scoreboard();

    public Scoreboard getMainScoreboard() { return main; }
}
