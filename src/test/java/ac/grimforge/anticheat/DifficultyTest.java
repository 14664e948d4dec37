/*
 * Checks that a difficulty other than normal is reset to normal within one tick.
 */
package ac.grimforge.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Any difficulty but NORMAL is set back within one tick. */
class DifficultyTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { boot(); }

    @Test
    void otherDifficultiesAreSetBackToNormalWithinOneTick() {
        String out = forge.run("difficulty hard", "tick", "difficulty", "difficulty normal", "tick", "difficulty");
        // The second line already reads normal after a single tick; removing carriage returns
        // keeps the comparison independent of line endings.
        assertEquals("[console] difficulty hard\n[console] difficulty normal\n[console] difficulty normal\n[console] difficulty normal\n",
                out.replace("\r", ""));
    }
}
