package ac.grimforge.anticheat.bukkit;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.bukkit.craftbukkit.CraftServer;

/** The stand-in Bukkit server on a folder, fed console lines as the console does; collects what it prints. */
class BukkitHost implements AutoCloseable {
    final CraftServer server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * This counts the characters of out already handed back, so each run returns only new output.
     */
    private int seen;

    BukkitHost(Path dir) throws Exception {
        // out takes what players and the console are shown, and log takes the server log. Both are
        // UTF-8 so § and symbols survive.
        server = new CraftServer(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8),
                new PrintStream(log, true, StandardCharsets.UTF_8));
        server.start();
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        for (String line : lines) server.runLine(line);
        String all = out.toString(StandardCharsets.UTF_8);
        // Calling run with no lines still returns whatever was printed since the last call, such
        // as after a direct server.damage.
        String fresh = all.substring(seen);
        seen = all.length();
        return fresh;
    }

    String log() {
        return log.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop();
    }
}
