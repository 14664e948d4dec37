// Stand-in for Bukkit's Command: a command name with its aliases, as declared in plugin.yml.
package org.bukkit.command;

import java.util.List;

public class Command {
    private final String name;
    private final List<String> aliases;

    public Command(String name, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }
}
