package ac.grimforge.anticheat.util;

import ac.grimforge.anticheat.AntiCheatMod;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.minecraftforge.fml.loading.FMLPaths;

public class GrimForgePaths {
    /**
     * Resolved once when the class loads, so every path here is fixed relative to the Forge config
     * directory at that moment.
     */
    private static final File ROOT_CONFIG_DIR = FMLPaths.CONFIGDIR.get().toFile();
    private static final File GRIMFORGE_DIR = new File(ROOT_CONFIG_DIR, "grimforge");

    static {
        if (!GRIMFORGE_DIR.exists()) {
            GRIMFORGE_DIR.mkdirs();
        }
    }

    public static File getGrimForgeDir() {
        // Checked again on every access because the folder may be deleted while the server runs
        // after the static block created it.
        if (!GRIMFORGE_DIR.exists()) {
            GRIMFORGE_DIR.mkdirs();
        }
        return GRIMFORGE_DIR;
    }

    /**
     * Handles accessing a config file inside config/grimforge.
     * Automatically migrates files from the root config folder.
     */
    public static File getFile(String fileName) {
        File folder = getGrimForgeDir();
        File newFile = new File(folder, fileName);
        File oldFile = new File(ROOT_CONFIG_DIR, fileName);

        // Auto-Migration: If new file doesn't exist but old one does, move it.
        if (!newFile.exists() && oldFile.exists()) {
            // renameTo reports failure through its return value rather than an exception; when the
            // move did not happen, the old file stays in use.
            try {
                // Move file to new location
                if (!oldFile.renameTo(newFile)) {
                    AntiCheatMod.LOGGER.warn("[GrimForge] Config konnte nicht migriert werden, nutze {}", oldFile.getAbsolutePath());
                    return oldFile;
                }
                AntiCheatMod.LOGGER.info("[GrimForge] Config migriert: {} -> {}", oldFile.getName(), newFile.getAbsolutePath());
            } catch (Exception e) {
                // Migration failures are ignored
            }
        }

        return newFile;
    }

    /**
     * Keeps a file that could not be read beside it as {@code <name>.broken}, so that the next save, which starts
     * from what is in memory, does not overwrite what the file held.
     */
    public static void keepUnreadable(File file) {
        File kept = new File(file.getParentFile(), file.getName() + ".broken");
        try {
            Files.move(file.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
            AntiCheatMod.LOGGER.error("[GrimForge] {} war nicht lesbar und wurde als {} aufbewahrt", file.getName(), kept.getName());
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] {} konnte nicht aufbewahrt werden: ", file.getName(), e);
        }
    }
}
