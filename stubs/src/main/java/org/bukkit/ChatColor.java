// Stand-in for Bukkit's ChatColor: the colours this project sets on teams, with their section-sign codes.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
