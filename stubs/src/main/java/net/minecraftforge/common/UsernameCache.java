// Stand-in for Forge's UsernameCache: UUID -> last known name of every player that joined, kept in <game dir>/usernamecache.json.
package net.minecraftforge.common;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import net.minecraftforge.fml.loading.FMLPaths;

public final class UsernameCache {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Map<UUID, String> map;
    private static Path loadedFrom;

    private UsernameCache() {}

    private static Path file() { return FMLPaths.GAMEDIR.get().resolve("usernamecache.json"); }

    private static synchronized Map<UUID, String> load() {
        Path f = file();
        if (map != null && f.equals(loadedFrom)) return map; // reloaded when the game folder changes
        map = new HashMap<>();
        loadedFrom = f;
        if (Files.exists(f)) {
            try {
                Type t = new TypeToken<Map<UUID, String>>() {}.getType();
                Map<UUID, String> read = GSON.fromJson(Files.readString(f, StandardCharsets.UTF_8), t);
                if (read != null) map.putAll(read);
            } catch (IOException | RuntimeException e) {
                // unreadable cache: start empty, it is rewritten on the next join
            }
        }
        return map;
    }

    /** Host hook: called when a player joins. */
    public static synchronized void setUsername(UUID uuid, String name) {
        String old = load().put(uuid, name);
        if (name.equals(old)) return;
        try {
            // This stub saves at once on this thread, and a failed write throws. Forge saves on a
            // background thread and only logs a failure.
            Files.writeString(file(), GSON.toJson(map), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Could not save " + file(), e);
        }
    }

    public static synchronized boolean containsUUID(UUID uuid) { return load().containsKey(uuid); }

    public static synchronized String getLastKnownUsername(UUID uuid) { return load().get(uuid); }

    /** A copy of the whole cache. */
    public static synchronized Map<UUID, String> getMap() { return new HashMap<>(load()); }
}
