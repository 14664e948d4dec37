// Stand-in for Minecraft's dedicated server start: `Main [<modClass>] [--dir <folder>] [--client]`.
// Parses the arguments, starts the StandInServer and feeds it stdin lines until EOF.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Main {
    public static void main(String[] args) throws Exception {
        String modClass = null;
        Path dir = Paths.get("run");
        boolean client = false;
        // Minecraft's server Main takes joptsimple options such as --universe and --world; this
        // stub knows only --dir, --client and one mod class.
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dir" -> {
                    if (i + 1 >= args.length) throw new IllegalArgumentException("--dir needs a folder");
                    dir = Paths.get(args[++i]);
                }
                case "--client" -> client = true;
                default -> {
                    if (args[i].startsWith("--")) throw new IllegalArgumentException("Unknown option " + args[i]);
                    modClass = args[i];
                }
            }
        }
        StandInServer host = StandInServer.start(modClass, dir, client, System.out);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) host.runLine(line);
        } finally {
            host.stop();
        }
    }
}
