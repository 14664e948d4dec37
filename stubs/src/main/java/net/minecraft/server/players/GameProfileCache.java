// Stand-in for Minecraft's GameProfileCache: only what this project calls; the profiles (name <-> UUID) of
// players who have joined, kept in <dir>/usercache.json. No lookups at Mojang.
package net.minecraft.server.players;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Profiles live in two maps filled by load and add, with no expiry: each saved entry holds only
 * name and uuid, whereas Minecraft's cache also writes an expiresOn date and treats expired
 * entries as missing.
 */
public class GameProfileCache {
    private final File file;
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public GameProfileCache(File file) {
        this.file = file;
        load();
    }

    public synchronized void add(GameProfile profile) {
        GameProfile old = byId.remove(profile.getId());
        if (old != null) byName.remove(old.getName().toLowerCase(Locale.ROOT));
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
        byId.put(profile.getId(), profile);
        save();
    }

    public synchronized Optional<GameProfile> get(String name) {
        return Optional.ofNullable(name == null ? null : byName.get(name.toLowerCase(Locale.ROOT)));
    }

    public synchronized Optional<GameProfile> get(UUID id) { return Optional.ofNullable(byId.get(id)); }

    private void load() {
        if (file == null || !file.exists()) return;
        try {
            JsonElement root = JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            if (!root.isJsonArray()) return;
            for (JsonElement el : root.getAsJsonArray()) {
                JsonObject o = el.getAsJsonObject();
                GameProfile p = new GameProfile(UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString());
                byName.put(p.getName().toLowerCase(Locale.ROOT), p);
                byId.put(p.getId(), p);
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("Could not read " + file + ": " + e);
        }
    }

    public synchronized void save() {
        if (file == null) return;
        JsonArray arr = new JsonArray();
        for (GameProfile p : byId.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", p.getName());
            o.addProperty("uuid", p.getId().toString());
            arr.add(o);
        }
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(arr), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Could not save " + file + ": " + e);
        }
    }
}
