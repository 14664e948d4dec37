/*
 * Keeps one PlayerRecord per player UUID in a static concurrent map. A record is created on the
 * first getOrCreate call, lives until remove, and is changed directly through its public fields.
 */
package ac.grimforge.anticheat.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory store for connected player data.
 * Holds Mods, Packs, and metadata for each connected player.
 */
public class PlayerDataStore {

    /**
     * A ConcurrentHashMap, so lookups and the creation of records are safe from several threads at
     * once.
     */
    private static final Map<UUID, PlayerRecord> PLAYERS = new ConcurrentHashMap<>();

    /**
     * The fields are public and mutable. mods is a LinkedHashMap, so it keeps insertion order, and
     * lastUpdated is set when the record is built.
     */
    public static class PlayerRecord {

        public UUID uuid;
        public String name;
        public Map<String, String> mods = new LinkedHashMap<>();
        public List<String> activePacks = new ArrayList<>();
        public List<String> availablePacks = new ArrayList<>();
        public long lastUpdated = System.currentTimeMillis();

        public PlayerRecord(UUID uuid, String name, String ip) {
            this.uuid = uuid;
            this.name = name;
        }
    }

    public static PlayerRecord getOrCreate(UUID uuid, String name, String ip) {
        // computeIfAbsent returns an existing record unchanged, so a later call with a new name
        // does not replace the stored name.
        return PLAYERS.computeIfAbsent(uuid, k -> new PlayerRecord(uuid, name, ip));
    }

    public static PlayerRecord get(UUID uuid) {
        return PLAYERS.get(uuid);
    }

    public static void remove(UUID uuid) {
        PLAYERS.remove(uuid);
    }

    public static Collection<PlayerRecord> getAll() {
        // A read-only view backed by the live map. It shows later additions and removals, and the
        // records inside can still be changed.
        return Collections.unmodifiableCollection(PLAYERS.values());
    }

    /**
     * A linear, case-insensitive scan that returns null for a null name or no match. If two
     * records share a name that differs only in case, which one is returned depends on the map's
     * iteration order.
     */
    public static UUID getUuidByName(String name) {
        if (name == null) return null;
        for (Map.Entry<UUID, PlayerRecord> entry : PLAYERS.entrySet()) {
            if (entry.getValue().name != null && entry.getValue().name.equalsIgnoreCase(name)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
