// Stand-in for the Bukkit server's start: `Main [--dir <folder>]` enables the plugin, then reads console lines from stdin.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Main {
    public static void main(String[] args) throws Exception {
        File dir = new File("run");
        for (int i = 0; i < args.length - 1; i++) if (args[i].equals("--dir")) dir = new File(args[i + 1]);
        CraftServer server = new CraftServer(dir, System.out, System.err);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                server.runLine(line);
            } catch (RuntimeException e) {
                System.err.println("[WARN] Could not run '" + line + "': " + e);
            }
        }
        server.stop();
    }
}
