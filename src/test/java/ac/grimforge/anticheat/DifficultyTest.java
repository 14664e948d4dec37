package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Any difficulty but NORMAL is set back within one tick. */
class DifficultyTest {
    @TempDir
    static Path dir;
    static ForgeHost forge;

    @BeforeAll
    static void start() throws Exception { forge = new ForgeHost(dir, false); }

    @AfterAll
    static void stop() { forge.close(); }

    @Test
    void otherDifficultiesAreSetBackToNormalWithinOneTick() {
        String out = forge.run("difficulty hard", "tick", "difficulty", "difficulty normal", "tick", "difficulty");
        assertEquals("[console] difficulty hard\n[console] difficulty normal\n[console] difficulty normal\n[console] difficulty normal\n",
                out.replace("\r", ""));
    }
}
