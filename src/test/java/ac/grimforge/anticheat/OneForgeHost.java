package ac.grimforge.anticheat;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** One dedicated stand-in server with the mod per test class (the mod loads once per JVM). */
abstract class OneForgeHost {
    @TempDir
    static Path dir;
    static ForgeHost forge;

    @BeforeAll
    static void start() throws Exception {
        forge = new ForgeHost(dir, false);
    }

    @AfterAll
    static void stop() {
        forge.close();
    }

    static String run(String... lines) {
        return forge.run(lines);
    }

    /** Whether a webhook body containing the text arrived within 5 s. */
    static boolean webhookGot(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (forge.webhooks.bodies().stream().anyMatch(b -> b.contains(text))) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
