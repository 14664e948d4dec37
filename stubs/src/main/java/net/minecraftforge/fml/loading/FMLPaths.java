// Stand-in for Forge's FMLPaths: game folder and config folder; the host sets the game folder.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config"),
    MODSDIR("mods");

    private static Path gameDir = Paths.get("run").toAbsolutePath().normalize();
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** Host hook: the folder given by --dir (default run/). */
    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath().normalize(); }

    /** The folder, created if missing (GAMEDIR itself, CONFIGDIR = game/config ...). */
    public Path get() {
        Path p = relative.isEmpty() ? gameDir : gameDir.resolve(relative);
        try {
            // Created on every get() here; Forge creates these folders once at startup.
            Files.createDirectories(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }

    public Path relative() { return Paths.get(relative); }
}
