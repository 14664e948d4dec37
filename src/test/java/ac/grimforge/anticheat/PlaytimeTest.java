package ac.grimforge.anticheat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** PlayerTimeManager: the daily budget counts down per second of ticks, warns, kicks at 0, refuses joins, resets. */
class PlaytimeTest extends ForgeCase {
    static final String OVER = "Deine tägliche Spielzeit ist abgelaufen!";

    static String restart;

    /** Ex ran out of time yesterday (the data file dates from then); the first second after the start is today's. */
    @BeforeAll
    static void up() throws Exception {
        Path file = dir.resolve("config/grimforge/grimforge_playtime.json");
        Files.createDirectories(file.getParent());
        // Ex is stored with no time left.
        Files.writeString(file, "{\"" + net.minecraft.server.players.PlayerList.offlineId("Ex") + "\": {\"name\": \"Ex\", \"remainingPlaytime\": 0}}");
        // Dating the file a day back makes the start look like a new day.
        Files.setLastModifiedTime(file, FileTime.from(Instant.now().minus(1, ChronoUnit.DAYS)));
        boot();
        // tick 20 runs through the first second, where the reset happens, before Ex joins.
        restart = run("join Op op", "tick 20", "join Ex");
    }

    @Test
    void budgetCountsDownAndWarnsAt10And5And1Minutes() {
        // 11 minutes is 660 seconds.
        run("join Al", "Op: /spielzeit set Al 11");
        // 1180 ticks are 59 seconds at 20 ticks a second, so 10 minutes have not been reached yet.
        hasNot(run("tick 1180"), "[Al] §c[Hero Attack] §eAchtung");
        // 20 more ticks complete the 60th second: 11 minutes minus 1 leaves 10, the first warning.
        has(run("tick 20"), "[Al] §c[Hero Attack] §eAchtung: §fDu hast nur noch §c10 Minuten §fSpielzeit für heute!");
        has(run("Op: /spielzeit set Al 5", "tick 20"), "[Al] §c[Hero Attack] §eAchtung: §fDu hast nur noch §c5 Minuten §fSpielzeit!");
        has(run("Op: /spielzeit set Al 1", "tick 20"), "[Al] §4§l[Hero Attack] §cLetzte Minute!");
    }

    @Test
    void kickAtZeroNotInCombatNorOpThenJoinRefusedUntilReset() {
        // Cy is in combat and Op is an operator, so of the three only Bo is kicked at 0.
        run("join Bo", "join Cy", "attack Op Cy", "Op: /spielzeit set Bo 0", "Op: /spielzeit set Cy 0", "Op: /spielzeit set Op 0");
        String out = run("tick 20", "quit Cy");
        has(out, "[Bo kicked] §c[Hero Attack]\\n\\n§f" + OVER);
        hasNot(out, "[Op kicked]");
        hasNot(out, "[Cy kicked]");
        has(run("join Bo"), "[Bo kicked] §c[Hero Attack]\\n\\n§f" + OVER + "\\n§7Komm morgen nach dem Reset wieder.");
        has(run("Op: /spielzeit reset", "join Bo"), "[Bo] §6[Hero Attack] §fVerbleibende Spielzeit für heute: §b5h 0m");
    }

    @Test
    void restartOnANewDayGivesTheBudgetBack() {
        has(restart, "[Ex] §6[Hero Attack] §fVerbleibende Spielzeit für heute: §b5h 0m");
    }

    /** The daily limit set in grimforge.json is what the reset and a new player get. */
    @Test
    void resetAndNewPlayersGetTheConfiguredLimit() throws Exception {
        Path config = dir.resolve("config/grimforge/grimforge.json");
        String before = Files.readString(config);
        // The replace matches the exact text in the file, spacing included; if it fails to match,
        // the limit stays at 300.
        Files.writeString(config, before.replace("\"defaultDailyPlaytimeMinutes\": 300", "\"defaultDailyPlaytimeMinutes\": 120"));
        try {
            has(run("Op: /grimconfig reload", "join Ev", "Op: /spielzeit set Ev 3", "Op: /spielzeit reset", "Ev: /spielzeit", "join Fa"),
                    "[Ev] §6§l━━━━━━━━━━━━━ §e§lDEINE SPIELZEIT §6§l━━━━━━━━━━━━━\\n§fVerbleibende Spielzeit heute: §b2h 0m 0s",
                    "[Fa] §6[Hero Attack] §fVerbleibende Spielzeit für heute: §b2h 0m");
        } finally {
            // Restores the file and reloads, so other tests see the 300-minute limit again.
            Files.writeString(config, before);
            run("Op: /grimconfig reload");
        }
    }

    /** The first second after midnight gives every budget back (the last reset date is set a day back, as midnight would). */
    @Test
    void newDayGivesTheBudgetBack() throws Exception {
        run("join Di", "Op: /spielzeit set Di 3");
        // Moving the private static lastResetDate back a day makes the next second look like a new
        // day.
        java.lang.reflect.Field last = ac.grimforge.anticheat.helden.playtime.PlayerTimeManager.class.getDeclaredField("lastResetDate");
        last.setAccessible(true);
        last.set(null, java.time.LocalDate.now().minusDays(1));
        // A 5h reset then one second of ticks gives 4h 59m 59s, shown as 4h 59m.
        has(run("tick 20", "Di: /spielzeit"), "§fVerbleibende Spielzeit heute: §b4h 59m");
    }
}
