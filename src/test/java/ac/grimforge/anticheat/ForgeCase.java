package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * One stand-in server with the mod per test class (its JVM); a subclass boots it in its @BeforeAll, which must not
 * be named stop (a static method of the same name would hide this class's @AfterAll).
 */
public abstract class ForgeCase {
    @TempDir
    protected static Path dir;
    protected static ForgeHost forge;

    /** Writes the given config/grimforge files (name, content, ...) first, then starts the server. */
    protected static void boot(String... files) throws Exception { start(false, files); }

    /** As boot, but started with --client: the local client runs too (the first player online is the local one). */
    protected static void bootClient(String... files) throws Exception { start(true, files); }

    private static void start(boolean client, String... files) throws Exception {
        // Name and content pairs; an odd count throws at files[i + 1] before the server starts.
        for (int i = 0; i < files.length; i += 2) {
            Path f = dir.resolve("config/grimforge/" + files[i]);
            Files.createDirectories(f.getParent());
            Files.writeString(f, files[i + 1]);
        }
        // The files exist before the mod loads. ForgeHost then writes grimforge.json itself, so a
        // grimforge.json passed here is overwritten.
        forge = new ForgeHost(dir, client);
    }

    @AfterAll
    protected static void stop() { forge.close(); }

    /**
     * Returns only what was printed since the previous run, whichever test made that call.
     */
    protected static String run(String... lines) { return forge.run(lines); }

    protected static void has(String out, String... parts) {
        for (String p : parts) assertTrue(out.contains(p), "missing: " + p + "\n" + out);
    }

    protected static void hasNot(String out, String part) { assertTrue(!out.contains(part), "unexpected: " + part + "\n" + out); }

    /** Whether a webhook body containing the text arrived within 5 s. */
    protected static boolean webhookGot(String text) throws InterruptedException {
        // 100 polls of 50 ms make the 5 s. Every body received so far counts, including bodies
        // from earlier tests of the class.
        for (int i = 0; i < 100; i++) {
            if (forge.webhooks.bodies().stream().anyMatch(b -> b.contains(text))) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The overworld's entities. */
    protected static java.util.List<net.minecraft.world.entity.Entity> entities() {
        var all = new java.util.ArrayList<net.minecraft.world.entity.Entity>();
        // Copied into a list: a snapshot of the entities at this call.
        forge.host.server().overworld().getAllEntities().forEach(all::add);
        return all;
    }

    /** Writes a player's data file before the join, as an earlier session would have left it. */
    protected static void writePlayerData(String name, net.minecraft.nbt.CompoundTag data) throws java.io.IOException {
        // The file is named by the offline UUID derived from the name, the one the player gets on
        // joining. The server reads it at the join.
        Path f = dir.resolve("world/playerdata/" + net.minecraft.server.players.PlayerList.offlineId(name) + ".dat");
        Files.createDirectories(f.getParent());
        net.minecraft.nbt.NbtIo.writeCompressed(data, f.toFile());
    }
}
