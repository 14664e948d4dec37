/*
 * Checks a connected player's mods and network channels against configured banned IDs and name
 * patterns. detectBannedMods gets a mod map from getClientModList and stores it on the player's
 * PlayerDataStore record. It then matches each mod ID that is not whitelisted, exactly against
 * banned IDs and by substring against patterns, and matches the connection's channel names against
 * the same patterns. Each hit is logged once and returned as a text entry, while getAllClientMods
 * returns the raw map without checking it.
 */
package ac.grimforge.anticheat.detection;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.data.PlayerDataStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.network.ConnectionData;
import net.minecraftforge.network.NetworkHooks;

/**
 * Erkennt gebannte Mods anhand von Mod-ID und Kanal-Signaturen.
 */
public class ModDetector {

    /**
     * Returns an empty list when nothing matches. If something throws, the hits found before the
     * exception are still returned. Mod hits come first, in the map's order, followed by channel
     * hits.
     */
    public static List<String> detectBannedMods(ServerPlayer player) {
        List<String> detected = new ArrayList<>();
        GrimConfig config = GrimConfig.get();

        try {
            Map<String, String> clientMods = getClientModList(player);

            PlayerDataStore.PlayerRecord record = PlayerDataStore.getOrCreate(
                player.getUUID(), player.getGameProfile().getName(), ""
            );
            // The record's mod map is replaced on every scan, even by an empty map, so it holds
            // only the latest lookup.
            record.mods = clientMods;

            if (clientMods != null && !clientMods.isEmpty()) {
                for (Map.Entry<String, String> entry : clientMods.entrySet()) {
                    // Lower-casing here and on each config entry makes every comparison
                    // case-insensitive, e.g. a client ID "ExampleMod" matches a banned
                    // "examplemod".
                    String modId      = entry.getKey().toLowerCase();
                    String modVersion = entry.getValue();

                    // A whitelisted ID skips both the ID check and the pattern check, but its
                    // channels are still scanned below.
                    if (isWhitelisted(modId)) continue;

                    // Exakter Mod-ID Match
                    for (String bannedId : config.getBannedModIds()) {
                        if (modId.equals(bannedId.toLowerCase())) {
                            // An ID hit and a pattern hit build the same text, so a mod that
                            // matches both (banned ID "foo" and pattern "foo") is listed and
                            // logged only once.
                            String detection = modId + " v" + modVersion;
                            if (!detected.contains(detection)) {
                                detected.add(detection);
                                AntiCheatMod.LOGGER.warn(
                                    "[GrimForge] BANNED MOD (ID match): {} v{} bei Spieler {}",
                                    modId, modVersion, player.getGameProfile().getName()
                                );
                            }
                        }
                    }

                    // Heuristik: modId enthält ein verbotenes Signatur-Wort
                    for (String pattern : config.getBannedModNamePatterns()) {
                        // This is a substring match, so a pattern "abc" flags IDs such as "xabc"
                        // or "abcmod".
                        if (modId.contains(pattern.toLowerCase())) {
                            String detection = modId + " v" + modVersion;
                            if (!detected.contains(detection)) {
                                detected.add(detection);
                                AntiCheatMod.LOGGER.warn(
                                    "[GrimForge] BANNED MOD (pattern '{}'): {} v{} bei Spieler {}",
                                    pattern, modId, modVersion, player.getGameProfile().getName()
                                );
                            }
                        }
                    }
                }
            }

            // Netzwerk-Kanäle scannen
            try {
                // This has its own try so that a failure while reading channels is dropped quietly
                // without losing the ID hits already collected; the outer catch would instead log
                // an error.
                ConnectionData data = NetworkHooks.getConnectionData(player.connection.connection);
                if (data != null && data.getChannels() != null) {
                    for (ResourceLocation channel : data.getChannels().keySet()) {
                        // The string form is "namespace:path", so a pattern can match in either
                        // part.
                        String chStr = channel.toString().toLowerCase();
                        String ns = channel.getNamespace().toLowerCase();
                        for (String pattern : config.getBannedModNamePatterns()) {
                            if (chStr.contains(pattern.toLowerCase()) || ns.contains(pattern.toLowerCase())) {
                                String detection = "Cheat-Channel: " + channel;
                                if (!detected.contains(detection)) {
                                    detected.add(detection);
                                    AntiCheatMod.LOGGER.warn(
                                        "[GrimForge] BANNED MOD (Channel Signature '{}'): {} bei Spieler {}",
                                        pattern, channel, player.getGameProfile().getName()
                                    );
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}

        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Mod-Scan: ", e);
        }

        return detected;
    }

    /**
     * Uses the same source chain as the scan but neither stores nor checks the result; the map is
     * never null but may be empty.
     */
    public static Map<String, String> getAllClientMods(ServerPlayer player) {
        return getClientModList(player);
    }

    /**
     * Expects an ID that is already lower-cased, and lowers each whitelist entry for the
     * comparison; an empty whitelist gives false.
     */
    private static boolean isWhitelisted(String modId) {
        for (String whitelisted : GrimConfig.get().getWhitelistedModIds()) {
            if (modId.equals(whitelisted.toLowerCase())) return true;
        }
        return false;
    }

    /**
     * Sources are tried in order: handshake mod list, then reflection over connection fields, then
     * the local ModList (for the integrated server's owner only). The first non-empty result wins.
     * Handshake entries carry the placeholder version "active".
     */
    private static Map<String, String> getClientModList(ServerPlayer player) {
        // LinkedHashMap keeps the order of insertion, which is the order detectBannedMods later
        // scans in.
        Map<String, String> mods = new LinkedHashMap<>();

        try {
            ConnectionData data = NetworkHooks.getConnectionData(player.connection.connection);
            if (data != null && data.getModList() != null && !data.getModList().isEmpty()) {
                for (String modId : data.getModList()) {
                    mods.put(modId, "active");
                }
                if (!mods.isEmpty()) return mods;
            }
        } catch (Exception e) {
        }

        // Reached only when the handshake gave no mods or threw. Every declared field of the
        // connection's class and its superclasses is read, and any non-empty Map with String keys
        // and String values adds its entries. Entries from several maps are merged, and a later
        // key overwrites an earlier one.
        try {
            Object connection = player.connection.connection;
            for (Class<?> clazz = connection.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                for (Field field : clazz.getDeclaredFields()) {
                    try {
                        // setAccessible or get can throw for some fields; the inner catch skips
                        // only that field, so the walk through the hierarchy continues.
                        field.setAccessible(true);
                        Object value = field.get(connection);
                        if (value instanceof Map<?, ?> map && !map.isEmpty()) {
                            for (Map.Entry<?, ?> entry : map.entrySet()) {
                                if (entry.getKey() instanceof String key && entry.getValue() instanceof String val) {
                                    mods.put(key, val);
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.debug("[GrimForge] Reflection auf Connection fehlgeschlagen: ", e);
        }

        // This last fallback reads the mods loaded in this JVM and uses their versions. They are
        // the player's own only for the owner of an integrated server, whose client runs here.
        if (mods.isEmpty() && player.getServer().isSingleplayerOwner(player.getGameProfile())) {
            for (IModInfo modInfo : ModList.get().getMods()) {
                mods.put(modInfo.getModId(), modInfo.getVersion().toString());
            }
        }

        return mods;
    }
}
