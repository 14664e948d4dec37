package ac.grimforge.anticheat.xray;

import ac.grimforge.anticheat.util.GrimForgePaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Settings of AntiFreecamDetector, kept like AntiMovementConfig: one shared instance read through
 * get(), replaced wholesale by load().
 */
public class AntiFreecamConfig {
    /**
     * Resolved once, when the class loads.
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_freecam.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean freecamDetectionEnabled = true;
    public double maxReachDistance = 6.0;          // Max. Abbau-Reichweite vom Auge zur Blockmitte
    public boolean checkRaycastLineOfSight = true; // Abbau/Rechtsklick nur mit freier Sicht
    public boolean scanUndergroundRotations = true; // Statische Spieler unter Y 50 mit 360°-Sicht prüfen
    public boolean alertOnly = false;              // Nur melden, nie zurücksetzen
    public int violationThresholdForAction = 3;    // Ab diesem Verstoß wird der Spieler zurückgesetzt

    /**
     * Permission level compared with hasPermissions; 2 is the vanilla operator level for commands.
     */
    public int adminNotifyPermission = 2;

    /**
     * The defaults below stand until load() runs, and get() returns them before that.
     */
    private static AntiFreecamConfig instance = new AntiFreecamConfig();

    public static AntiFreecamConfig get() { return instance; }

    public static void load() {
        if (FILE.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
                // Gson builds the object with the no-arg constructor, so keys missing from the
                // file keep the defaults above.
                AntiFreecamConfig loaded = GSON.fromJson(reader, AntiFreecamConfig.class);
                // An empty file parses to null and leaves the current instance in place.
                if (loaded != null) instance = loaded;
            } catch (Exception e) {
                e.printStackTrace();
                // On a read or parse error the current instance stays in use.
                GrimForgePaths.keepUnreadable(FILE);
            }
        } else {
            // First start writes the defaults so there is a file to edit.
            save();
        }
    }

    public static void save() {
        try {
            // The result of mkdirs is not checked. A failure shows up as the write's exception,
            // which is only printed.
            if (!FILE.getParentFile().exists()) FILE.getParentFile().mkdirs();
            // FileOutputStream truncates the existing file before anything is written.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
                GSON.toJson(instance, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
