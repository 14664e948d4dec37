package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;

/** One stand-in server with the mod per test class (its JVM); a subclass boots it in its @BeforeAll. */
abstract class ForgeCase {
    @TempDir
    static Path dir;
    static ForgeHost forge;

    /** Writes the given config/grimforge files (name, content, ...) first, then starts the server. */
    static void boot(String... files) throws Exception {
        for (int i = 0; i < files.length; i += 2) {
            Path f = dir.resolve("config/grimforge/" + files[i]);
            Files.createDirectories(f.getParent());
            Files.writeString(f, files[i + 1]);
        }
        forge = new ForgeHost(dir, false);
    }

    @AfterAll
    static void stop() { forge.close(); }

    static String run(String... lines) { return forge.run(lines); }

    static void has(String out, String... parts) {
        for (String p : parts) assertTrue(out.contains(p), "missing: " + p + "\n" + out);
    }

    /** The overworld's entities. */
    static java.util.List<net.minecraft.world.entity.Entity> entities() {
        var all = new java.util.ArrayList<net.minecraft.world.entity.Entity>();
        forge.host.server().overworld().getAllEntities().forEach(all::add);
        return all;
    }

    static void hasNot(String out, String part) { assertTrue(!out.contains(part), "unexpected: " + part + "\n" + out); }
}
