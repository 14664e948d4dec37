package ac.grimforge.anticheat.movement;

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
 * One shared instance is read through get(); load() replaces it wholesale, so callers should
 * re-read get() instead of caching it.
 */
public class AntiMovementConfig {
    private static final File FILE = GrimForgePaths.getFile("grimforge_movement.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // --- Anti-Fly Konfigurationen ---
    public boolean flyCheckEnabled = true;
    public int maxAirTimeTicks = 20;            // Max. Ticks in der Luft ohne Sturz
    public double verticalToleranceThreshold = 0.05; // Vertikale Toleranz pro Tick
    /**
     * Not read by either detector; both decay by a fixed 1.
     */
    public int violationDecayRate = 1;
    public int flySetbackThreshold = 5;         // VL ab dem der Spieler zurückgesetzt wird
    public int flyPunishmentThreshold = 20;     // VL ab dem der Spieler gekickt wird

    // --- Anti-BoatFly Konfigurationen ---
    public boolean boatflyCheckEnabled = true;
    public int maxVehicleAirTimeTicks = 15;      // Schwebezeit in einem Boot ohne Wasserberührung
    public double vehicleVerticalTolerance = 0.08; // Vertikale Toleranz für Boote pro Tick
    public boolean dismountOnViolation = true;  // Soll der Spieler aus dem Boot gezwungen werden?
    public int boatSetbackThreshold = 4;        // Ab hier wird das Boat zurückgesetzt
    public int boatPunishmentThreshold = 15;    // Ab hier wird gekickt / das Boot zerstört

    /**
     * Permission level compared with hasPermissions; 2 is the vanilla operator level for commands.
     */
    public int adminNotifyPermission = 2;

    /**
     * Holds defaults until load() runs; the fly detector's register() calls load(), the boat
     * detector does not.
     */
    private static AntiMovementConfig instance = new AntiMovementConfig();

    public static AntiMovementConfig get() { return instance; }

    public static void load() {
        if (FILE.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
                AntiMovementConfig loaded = GSON.fromJson(reader, AntiMovementConfig.class);
                // Gson leaves fields missing from the file at their field initializer values. A
                // parse failure keeps the previous instance.
                if (loaded != null) instance = loaded;
            } catch (Exception e) {
                e.printStackTrace();
                GrimForgePaths.keepUnreadable(FILE);
            }
        } else {
            // The first run writes the defaults so the file exists for editing.
            save();
        }
    }

    public static void save() {
        try {
            if (!FILE.getParentFile().exists()) FILE.getParentFile().mkdirs();
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
                GSON.toJson(instance, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
