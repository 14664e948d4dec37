// Stand-in for Bukkit's console sender: every permission; what it is sent is printed as "[console] <text>".
package org.bukkit.command;

import java.io.PrintStream;

public class ConsoleCommandSender implements CommandSender {
    private final PrintStream out;

    public ConsoleCommandSender(PrintStream out) {
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[console] " + message.replace("\n", "\\n"));
    }

    @Override
    public boolean hasPermission(String permission) { return true; }

    @Override
    public boolean isOp() { return true; }

    @Override
    public String getName() { return "CONSOLE"; }
}
