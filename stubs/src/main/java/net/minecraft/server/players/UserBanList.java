// Stand-in for Minecraft's UserBanList: only what this project calls; the banned players by UUID, kept in
// <dir>/banned-players.json (read at start, written on every change).
package net.minecraft.server.players;

import com.google.gson.Gson;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Bans sit in one map keyed by UUID and are rewritten to the file after each change; save prints
 * write failures instead of throwing IOException as Minecraft's list does.
 */
public class UserBanList {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final File file;
    private final Map<UUID, UserBanListEntry> entries = new LinkedHashMap<>();

    public UserBanList(File file) { this.file = file; }

    private static SimpleDateFormat dateFormat() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT); }

    public File getFile() { return file; }

    public synchronized void add(UserBanListEntry entry) {
        entries.put(entry.getUser().getId(), entry);
        save();
    }

    public synchronized void remove(GameProfile profile) {
        if (profile != null && entries.remove(profile.getId()) != null) save();
    }

    public synchronized UserBanListEntry get(GameProfile profile) {
        UserBanListEntry e = profile == null ? null : entries.get(profile.getId());
        if (e != null && e.hasExpired()) {
            entries.remove(profile.getId());
            save();
            return null;
        }
        return e;
    }

    public boolean isBanned(GameProfile profile) { return get(profile) != null; }

    public synchronized Collection<UserBanListEntry> getEntries() { return new ArrayList<>(entries.values()); }

    public synchronized String[] getUserList() {
        return entries.values().stream().map(e -> e.getUser().getName()).toArray(String[]::new);
    }

    public synchronized boolean isEmpty() { return entries.isEmpty(); }

    public synchronized void save() {
        JsonArray arr = new JsonArray();
        SimpleDateFormat fmt = dateFormat();
        for (UserBanListEntry e : entries.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", e.getUser().getId().toString());
            o.addProperty("name", e.getUser().getName());
            o.addProperty("created", fmt.format(e.getCreated()));
            o.addProperty("source", e.getSource());
            o.addProperty("expires", e.getExpires() == null ? "forever" : fmt.format(e.getExpires()));
            o.addProperty("reason", e.getReason());
            arr.add(o);
        }
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), GSON.toJson(arr), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            System.err.println("Could not save " + file + ": " + ex);
        }
    }

    /**
     * A missing or malformed uuid makes this throw, whereas Minecraft's list skips entries lacking
     * a uuid or name; here a missing name stays null.
     */
    public synchronized void load() throws IOException {
        entries.clear();
        if (!file.exists()) return;
        JsonElement root = JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        if (!root.isJsonArray()) return;
        SimpleDateFormat fmt = dateFormat();
        for (JsonElement el : root.getAsJsonArray()) {
            JsonObject o = el.getAsJsonObject();
            UUID id = UUID.fromString(o.get("uuid").getAsString());
            String name = o.has("name") ? o.get("name").getAsString() : null;
            entries.put(id, new UserBanListEntry(new GameProfile(id, name), parse(fmt, o, "created"),
                    o.has("source") ? o.get("source").getAsString() : null, parse(fmt, o, "expires"),
                    o.has("reason") ? o.get("reason").getAsString() : null));
        }
    }

    private static Date parse(SimpleDateFormat fmt, JsonObject o, String key) {
        if (!o.has(key)) return null;
        try {
            return fmt.parse(o.get(key).getAsString());
        } catch (ParseException e) {
            return null;
        }
    }
}
