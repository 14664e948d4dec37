// Stand-in for Bukkit's scoreboard Team: a named set of entries with a colour and options.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;

public class Team {
    public enum Option { NAME_TAG_VISIBILITY }

    public enum OptionStatus { ALWAYS, NEVER }

    private final Scoreboard board;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
    private ChatColor color = ChatColor.WHITE;

    Team(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    public String getName() { return name; }
    public ChatColor getColor() { return color; }
    public void setColor(ChatColor color) { this.color = color; }
    public void setOption(Option option, OptionStatus status) { options.put(option, status); }
    public OptionStatus getOption(Option option) { return options.getOrDefault(option, OptionStatus.ALWAYS); }
    public boolean hasEntry(String entry) { return entries.contains(entry); }
    /**
     * The entry stays on any other team it is on, while Bukkit allows one team per scoreboard and
     * moves the entry to the new one.
     */
    public void addEntry(String entry) { entries.add(entry); }
    public boolean removeEntry(String entry) { return entries.remove(entry); }
    public Set<String> getEntries() { return new LinkedHashSet<>(entries); }
    /** Takes the team off its scoreboard, with all its entries. */
    public void unregister() { board.teams.remove(name); entries.clear(); }
}
