/*
 * Tracks each player's lives, a count from 0 to MAX_LIVES, in a UUID-keyed map that is mirrored
 * into the player's persistent NBT, pushed to the client and written to a JSON file after each
 * change. Forge event handlers read that count on join, clone, respawn and logout, and show it as
 * hearts in the tab list. When a player dies in combat, the death handler either consumes a
 * lifesaver amulet or takes one life, and it bans the player once the count reaches zero. Admin
 * commands set, add or restore lives by name, both for online players and, through a name index or
 * the server's profile cache, for offline ones. register loads the file before it registers the
 * handlers, so the first events already see the stored values.
 */
package ac.grimforge.anticheat.helden;

import ac.grimforge.anticheat.combat.CombatManager;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.helden.sound.HeldenSounds;
import ac.grimforge.anticheat.network.NetworkHandler;
import ac.grimforge.anticheat.rank.RankManager;
import ac.grimforge.anticheat.util.GrimForgePaths;
import ac.grimforge.anticheat.vanish.VanishManager;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class LivesManager {
    /**
     * NBT key under the player's persistent data that mirrors the count; getLives falls back to it
     * only when the map has no entry for the UUID.
     */
    public static final String LIVES_TAG = "MyLives";
    /**
     * Persistent-data flag set once the welcome message has been sent; onPlayerClone copies it to
     * the new entity so respawning does not resend the welcome.
     */
    public static final String FIRST_JOIN_TAG = "HeldenFirstJoin";
    /**
     * Upper bound for the clamps in setLives and setOfflineLives and for the command argument
     * ranges; getHeartsString separately draws exactly three hearts.
     */
    public static final int MAX_LIVES = 3;

    /**
     * Used both as the stored ban reason and as the disconnect text; the § sequences are Minecraft
     * formatting codes.
     */
    public static final String BAN_REASON = "§c[Hero Attack]\n\n§fDu hast alle Herzen verloren und bist damit aus dem Projekt ausgeschieden!\n§7Danke fürs Mitspielen.";

    /**
     * Only PERSISTENT_LIVES is written here; NAME_TO_UUID lives in memory only, so after a restart
     * offline name lookups fall back to the profile cache until the player joins again.
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_helden_lives.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Authoritative lives per UUID; a concurrent map because it is read and written from event
     * handlers and commands alike.
     */
    private static final Map<UUID, Integer> PERSISTENT_LIVES = new ConcurrentHashMap<>();
    /**
     * Lower-cased player name to UUID, filled on join and by both setters, so commands can find
     * offline players by name.
     */
    private static final Map<String, UUID> NAME_TO_UUID = new ConcurrentHashMap<>();

    /**
     * Loading first means the handlers registered on the next line start with the values from disk
     * instead of an empty map.
     */
    public static void register() {
        load();
        MinecraftForge.EVENT_BUS.register(new LivesManager());
    }

    /**
     * Lookup order is map, then NBT tag, then the default; the first two cache into the map
     * without saving. Example: a new player with neither entry gets 3 stored and returned, but the
     * file only gains the entry on the next setLives or setOfflineLives. A null player yields
     * MAX_LIVES.
     */
    public static int getLives(ServerPlayer player) {
        if (player == null) return MAX_LIVES;
        UUID uuid = player.getUUID();
        if (PERSISTENT_LIVES.containsKey(uuid)) {
            return PERSISTENT_LIVES.get(uuid);
        }
        if (player.getPersistentData().contains(LIVES_TAG)) {
            int lives = player.getPersistentData().getInt(LIVES_TAG);
            PERSISTENT_LIVES.put(uuid, lives);
            return lives;
        }
        PERSISTENT_LIVES.put(uuid, MAX_LIVES);
        return MAX_LIVES;
    }

    public static void setLives(ServerPlayer player, int lives) {
        // Clamps to 0..MAX_LIVES, so setLives(p, 5) stores 3 and setLives(p, -1) stores 0.
        int clamped = Math.max(0, Math.min(MAX_LIVES, lives));
        UUID uuid = player.getUUID();
        PERSISTENT_LIVES.put(uuid, clamped);
        // Keeps the name index current so later offline commands can resolve this player by name.
        NAME_TO_UUID.put(player.getGameProfile().getName().toLowerCase(Locale.ROOT), uuid);
        player.getPersistentData().putInt(LIVES_TAG, clamped);
        syncLivesToClient(player, clamped);

        // Tab-Liste sofort aktualisieren damit Herzen sofort erscheinen
        try {
            // Rebuilds the tab entry through onTabListNameFormat so the new hearts show right
            // away; a failure here is swallowed so the save below still runs.
            player.refreshTabListName();
        } catch (Exception ignored) {}
        // Every change rewrites the whole file.
        save();
    }

    /**
     * No entity exists, so only the map and name index change, with no NBT write or client sync.
     * Because getLives checks the map before NBT, this value overrides a stale NBT tag when the
     * player next joins.
     */
    public static void setOfflineLives(UUID uuid, String name, int lives) {
        int clamped = Math.max(0, Math.min(MAX_LIVES, lives));
        PERSISTENT_LIVES.put(uuid, clamped);
        if (name != null) {
            NAME_TO_UUID.put(name.toLowerCase(Locale.ROOT), uuid);
        }
        save();
    }

    /**
     * Writes the NBT mirror, then sends the count to the client; network errors are ignored so a
     * failed send never breaks a death or command path.
     */
    public static void syncLivesToClient(ServerPlayer player, int lives) {
        player.getPersistentData().putInt(LIVES_TAG, lives);
        try {
            NetworkHandler.sendLivesSync(player, lives);
        } catch (Exception ignored) {}
    }

    /**
     * Definiert wie der Spielername in der Tab-Liste angezeigt wird.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        // Builds the name as optional vanish prefix, then the rank prefix and colour (or grey),
        // the name, two spaces and the hearts.
        if (event.getEntity() instanceof ServerPlayer player) {
            RankManager.CustomRank rank = RankManager.getPlayerRank(player.getUUID());
            String playerName = player.getGameProfile().getName();
            boolean vanished = VanishManager.isVanished(player.getUUID());
            String vanishPrefix = vanished ? "§7[Vanished] " : "";
            
            // Leben als Herzen anzeigen
            int lives = getLives(player);
            String hearts = getHeartsString(lives);
            
            // A null rank or the default id SPIELER gets the plain grey name instead of a rank
            // prefix.
            if (rank != null && !rank.id.equals("SPIELER")) {
                event.setDisplayName(Component.literal(vanishPrefix + rank.prefix + rank.nameColor + playerName + "  " + hearts));
            } else {
                event.setDisplayName(Component.literal(vanishPrefix + "§7" + playerName + "  " + hearts));
            }
        }
    }

    /**
     * Shared across the single handler instance; it counts END-phase ticks only.
     */
    private static int tabRefreshTicks = 0;

    /**
     * Aktualisiert periodisch alle Spieler in der Tab-Liste bei allen Clients,
     * damit die Herzen immer sofort angezeigt werden.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is counted, so 40 counts equal 40 server ticks, about two seconds at
        // 20 ticks per second.
        if (event.phase != TickEvent.Phase.END) return;
        tabRefreshTicks++;
        // Alle 40 Ticks = 2 Sekunden die Tab-Liste aktualisieren
        if (tabRefreshTicks % 40 != 0) return;

        // Returns null when no server is running, in which case nothing is sent.
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // For each online player, one display-name update goes to every client, so with n players
        // each client receives n packets every 40 ticks.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            server.getPlayerList().broadcastAll(
                new net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket(
                    net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME,
                    player
                )
            );
        }
    }

    /**
     * Gibt den Farbcode-String für die Anzahl an Leben zurück (3 Herzen).
     */
    public static String getHeartsString(int lives) {
        // Any value of 3 or more shows three bright hearts; 2 shows two bright and one dark; 0 and
        // negative values show three dark hearts.
        if (lives >= 3) return "§b❤ §b❤ §b❤";
        if (lives == 2) return "§b❤ §b❤ §8❤";
        if (lives == 1) return "§b❤ §8❤ §8❤";
        return "§8❤ §8❤ §8❤";
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID uuid = player.getUUID();
            String name = player.getGameProfile().getName();
            // The name is indexed before the lives check, so even a player banned here stays
            // resolvable by name for admin commands.
            NAME_TO_UUID.put(name.toLowerCase(Locale.ROOT), uuid);

            int lives = getLives(player);
            // Players at permission level 4 are never banned here; with 0 lives they log in
            // normally and keep 0.
            if (lives <= 0 && !player.hasPermissions(4)) {
                banPlayer(player);
                return;
            }

            // Sendet Sync-Eintrag sofort
            setLives(player, lives);

            // Willkommensnachricht für den neuen Spieler
            if (!player.getPersistentData().getBoolean(FIRST_JOIN_TAG)) {
                // The flag is set before the message is sent; it lives in persistent data, which
                // survives later joins.
                player.getPersistentData().putBoolean(FIRST_JOIN_TAG, true);
                player.sendSystemMessage(Component.literal("§6Willkommen in §eHero Attack§6!\n§7Du besitzt §b§n3 Leben§r§7. Pass gut auf dich auf!"));
            }
        }
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // The clone shares the UUID, so the map value carries over anyway. This call copies it
        // into the new entity's NBT and resends it to the client. The first-join flag is carried
        // over too, so the welcome is not sent again.
        if (event.getEntity() instanceof ServerPlayer newPlayer && event.getOriginal() instanceof ServerPlayer oldPlayer) {
            // The old entity shares the UUID, so this reads the map value; setLives then writes it
            // into the new entity's NBT and resends it.
            int lives = getLives(oldPlayer);
            setLives(newPlayer, lives);
            // Copied only when set, so a clone never gains a flag the original lacked.
            if (oldPlayer.getPersistentData().getBoolean(FIRST_JOIN_TAG)) {
                newPlayer.getPersistentData().putBoolean(FIRST_JOIN_TAG, true);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only resends the stored count; it does not change or save it.
            int lives = getLives(player);
            syncLivesToClient(player, lives);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(LivingDeathEvent event) {
        // Runs at HIGHEST priority and never cancels the event, so the player still dies; only the
        // lives bookkeeping changes.
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;

        // Wichtig: Killer direkt aus Damage Source und PvP-Manager Cache ermitteln
        DamageSource source = event.getSource();
        // getEntity is the responsible entity (for example the shooter of an arrow), while
        // getDirectEntity is what actually hit; the responsible one is preferred.
        Entity attacker = source.getEntity();
        Entity directAttacker = source.getDirectEntity();

        ServerPlayer killer = null;
        if (attacker instanceof ServerPlayer attackerPlayer) {
            killer = attackerPlayer;
        } else if (directAttacker instanceof ServerPlayer directPlayer) {
            killer = directPlayer;
        } else {
            // Fallback: letzter Angreifer aus dem CombatManager
            UUID lastAttackerUuid = CombatManager.getLastAttackerUuid(victim.getUUID());
            if (lastAttackerUuid != null && victim.getServer() != null) {
                killer = victim.getServer().getPlayerList().getPlayer(lastAttackerUuid);
            }
        }

        // PvP-Kampf prüfen: In Combat aktiv oder Killer existiert
        boolean inCombat = CombatManager.isInCombat(victim.getUUID()) || killer != null;

        // Lives are only at stake when combat is enabled in the config and the victim is either
        // tagged in combat or has a resolved player killer; otherwise only the message below is
        // sent.
        if (GrimConfig.get().isCombatEnabled() && inCombat) {
            // Lifesaver suchen: Amulett-Slot, Haupthand, Nebenhand, dann Inventar
            net.minecraft.world.item.ItemStack lifesaverStack = null;
            // Decides how the consumed amulet is replaced: in the amulet slot or via the normal
            // inventory.
            boolean fromAmuletSlot = false;

            // 1. Amulett-Slot checken
            net.minecraft.world.item.ItemStack amuletStack = LifesaverSlotManager.getAmulet(victim);
            // Search order is amulet slot, main hand, off hand, then the inventory; the first
            // match wins.
            if (!amuletStack.isEmpty() && amuletStack.getItem() instanceof LifeSaverItem) {
                lifesaverStack = amuletStack;
                fromAmuletSlot = true;
            } else if (victim.getMainHandItem().getItem() instanceof LifeSaverItem) {
                lifesaverStack = victim.getMainHandItem();
            } else if (victim.getOffhandItem().getItem() instanceof LifeSaverItem) {
                lifesaverStack = victim.getOffhandItem();
            } else {
                // Inventar absuchen
                for (int i = 0; i < victim.getInventory().getContainerSize(); i++) {
                    net.minecraft.world.item.ItemStack stack = victim.getInventory().getItem(i);
                    if (!stack.isEmpty() && stack.getItem() instanceof LifeSaverItem) {
                        lifesaverStack = stack;
                        break;
                    }
                }
            }

            // When an amulet is found, one is consumed, the combat tag is cleared and the method
            // returns before handleDeath, so the death costs no life.
            if (lifesaverStack != null) {
                // Item entfernen oder in kaputtes Amulet verwandeln
                if (fromAmuletSlot) {
                    // Amulett im Seelenslot durch kaputtes Amulett ersetzen
                    LifesaverSlotManager.setAmulet(victim, new net.minecraft.world.item.ItemStack(HeldenModItems.BROKEN_LIFESAVER.get()));
                } else {
                    // Stack im regulären Inventar verringern und kaputtes Amulet geben
                    lifesaverStack.shrink(1);
                    // The broken amulet goes into the normal inventory regardless of which hand or
                    // slot the lifesaver came from.
                    victim.getInventory().add(new net.minecraft.world.item.ItemStack(HeldenModItems.BROKEN_LIFESAVER.get()));
                }

                // Combat Tag löschen
                CombatManager.removeCombat(victim.getUUID());

                // Feedback & Broadcast
                victim.sendSystemMessage(Component.literal("§a§l✔ Dein Seelenamulett (Lifesaver) hat dein Helden-Herz gerettet! §eDu hast kein Leben verloren!"));
                String victimName = victim.getGameProfile().getName();
                
                if (victim.getServer() != null) {
                    victim.getServer().getPlayerList().broadcastSystemMessage(Component.literal("§6[HELDEN] §e" + victimName + " §awurde durch ein Seelenamulett vor dem Herz-Verlust bewahrt!"), false);
                }
                return;
            }

            // The vanilla death message is passed on but handleDeath does not use it.
            handleDeath(victim, killer, event.getSource().getLocalizedDeathMessage(victim));
        } else {
            victim.sendSystemMessage(Component.literal("§7[Hero Attack] Du bist außerhalb eines aktiven Kampfes gestorben. §aKein Lebensverlust!"));
        }
    }

    /**
     * Takes one life with a floor of zero, saves it through setLives, plays a sound to the victim,
     * broadcasts and bans at zero. Example: 3 lives becomes 2, with a -1 broadcast and "2/3" sent
     * to the victim; 1 becomes 0 and leads to the final broadcast and a ban.
     */
    private static void handleDeath(ServerPlayer victim, ServerPlayer killer, Component deathMessage) {
        // Cleared before banPlayer disconnects the victim, because onPlayerLoggedOut deducts
        // another life while isInCombat still holds.
        CombatManager.removeCombat(victim.getUUID());

        String victimName = victim.getGameProfile().getName();
        int current = getLives(victim);
        int newLives = Math.max(0, current - 1);
        setLives(victim, newLives);

        // Todessound für das Opfer abspielen
        try {
            victim.playNotifySound(HeldenSounds.HELDEN_DEATH.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        } catch (Exception ignored) {}

        // Anonymity / Vanish Killer Check
        if (killer != null && VanishManager.isHidden(killer)) {
            // Sent in addition to the HELDEN broadcast below, which also names a hidden killer
            // only as Unknown.
            victim.getServer().getPlayerList().broadcastSystemMessage(Component.literal(victimName + " was slain by Unknown"), false);
        }

        // Nachricht als Broadcast
        if (newLives > 0) {
            // A killer with the victim's own UUID is treated like no killer at all.
            if (killer != null && !killer.getUUID().equals(victim.getUUID())) {
                String killerName = VanishManager.isHidden(killer) ? "Unknown" : killer.getGameProfile().getName();
                victim.getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal("§6[HELDEN] §e" + victimName + " §fwurde von §e" + killerName + " §fbesiegt! §c(-1 Leben)"), false);
            } else {
                victim.getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal("§6[HELDEN] §e" + victimName + " §fist gestorben! §c(-1 Leben)"), false);
            }
            // Example: after losing one of three lives this reads 2/3.
            victim.sendSystemMessage(Component.literal("§cDu hast ein Leben verloren! §7(Verbleibend: §b" + newLives + "/" + MAX_LIVES + " §7Leben)"));
        } else {
            if (killer != null && !killer.getUUID().equals(victim.getUUID())) {
                String killerName = VanishManager.isHidden(killer) ? "Unknown" : killer.getGameProfile().getName();
                victim.getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal("§4§l[HELDEN] §e" + victimName + " §fwurde von §e" + killerName + " §fbesiegt und hat keine Leben mehr!"), false);
            } else {
                victim.getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal("§4§l[HELDEN] §e" + victimName + " §fist gestorben und hat keine Leben mehr!"), false);
            }
            // The ban comes after the broadcasts, so other players see the final message before
            // the victim is disconnected.
            banPlayer(victim);
        }
        
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Leaving while tagged in combat costs one life, just like a death.
            if (CombatManager.isInCombat(player.getUUID())) {
                // Disconnect während Kampf -> Leben abziehen, bei 0 Leben bannen
                int current = getLives(player);
                int newLives = Math.max(0, current - 1);
                // Still writes NBT and the file even though the player is leaving, so the reduced
                // count survives the next login.
                setLives(player, newLives);
                
                player.getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal("§cWarnung: §e" + player.getGameProfile().getName() + " §chat das Spiel während eines Kampfes verlassen! Ein Leben wurde abgezogen."), false);
                
                if (newLives <= 0) {
                    // Uses the variant without a disconnect, since the player is already leaving.
                    banOfflinePlayer(player);
                }
                CombatManager.removeCombat(player.getUUID());
            }
        }
    }

    /**
     * A null expiry makes the ban permanent; the entry is added before the disconnect, and any
     * exception is swallowed.
     */
    public static void banPlayer(ServerPlayer player) {
        if (player == null || player.getServer() == null) return;
        try {
            UserBanListEntry entry = new UserBanListEntry(
                    player.getGameProfile(),
                    new Date(),
                    "Helden-System",
                    null,
                    BAN_REASON
            );
            player.getServer().getPlayerList().getBans().add(entry);
            player.connection.disconnect(Component.literal(BAN_REASON));
        } catch (Exception ignored) {}
    }

    /**
     * Same ban entry as banPlayer, without disconnecting the connection.
     */
    public static void banOfflinePlayer(ServerPlayer player) {
        if (player == null || player.getServer() == null) return;
        try {
            UserBanListEntry entry = new UserBanListEntry(
                    player.getGameProfile(),
                    new Date(),
                    "Helden-System",
                    null,
                    BAN_REASON
            );
            player.getServer().getPlayerList().getBans().add(entry);
        } catch (Exception ignored) {}
    }

    /**
     * /lives and /leben are open to everyone, and the rest need permission level 4. Names are
     * single words, and amounts are limited to 0..MAX_LIVES for setlives and 1..MAX_LIVES for
     * addlives.
     */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("lives")
                .executes(LivesManager::executeShowLives));

        dispatcher.register(Commands.literal("leben")
                .executes(LivesManager::executeShowLives));

        // Setlives arbeitet mit dem Spielernamen als String
        dispatcher.register(Commands.literal("setlives")
                .requires(s -> s.hasPermission(4))
                .then(Commands.argument("player", StringArgumentType.word())
                .then(Commands.argument("amount", IntegerArgumentType.integer(0, MAX_LIVES))
                .executes(ctx -> executeSetLivesByName(ctx, StringArgumentType.getString(ctx, "player"), IntegerArgumentType.getInteger(ctx, "amount"))))));

        dispatcher.register(Commands.literal("addlives")
                .requires(s -> s.hasPermission(4))
                .then(Commands.argument("player", StringArgumentType.word())
                .then(Commands.argument("amount", IntegerArgumentType.integer(1, MAX_LIVES))
                .executes(ctx -> executeAddLivesByName(ctx, StringArgumentType.getString(ctx, "player"), IntegerArgumentType.getInteger(ctx, "amount"))))));

        dispatcher.register(Commands.literal("givelifesaver")
                .requires(s -> s.hasPermission(4))
                .then(Commands.argument("player", StringArgumentType.word())
                .executes(ctx -> executeGiveLifesaverByName(ctx, StringArgumentType.getString(ctx, "player")))));

        // Befehle: /revive und /wiederbeleben
        dispatcher.register(Commands.literal("revive")
                .requires(s -> s.hasPermission(4))
                .then(Commands.argument("player", StringArgumentType.word())
                .executes(ctx -> executeReviveByName(ctx, StringArgumentType.getString(ctx, "player")))));

        dispatcher.register(Commands.literal("wiederbeleben")
                .requires(s -> s.hasPermission(4))
                .then(Commands.argument("player", StringArgumentType.word())
                .executes(ctx -> executeReviveByName(ctx, StringArgumentType.getString(ctx, "player")))));
    }

    private static int executeShowLives(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws for non-player sources such as the console; the life count is returned as the
        // command result.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        int lives = getLives(player);
        player.sendSystemMessage(Component.literal("§a[Hero Attack] §fDeine aktuellen Leben: §b" + lives + "/" + MAX_LIVES + " §a❤"));
        return lives;
    }

    /**
     * Tries the online player first, then the name index, then the profile cache, and fails only
     * if all three miss. Any amount above 0 also removes a ban. Setting 0 does not ban here;
     * onPlayerJoin bans on the next login unless the player is an operator.
     */
    private static int executeSetLivesByName(CommandContext<CommandSourceStack> ctx, String targetName, int amount) {
        MinecraftServer server = ctx.getSource().getServer();
        String adminName = ctx.getSource().getTextName();

        ServerPlayer onlineTarget = server.getPlayerList().getPlayerByName(targetName);
        if (onlineTarget != null) {
            setLives(onlineTarget, amount);
            if (amount > 0) {
                try {
                    server.getPlayerList().getBans().remove(onlineTarget.getGameProfile());
                } catch (Exception ignored) {}
            }
            ctx.getSource().sendSuccess(() -> Component.literal("§a[Hero Attack] §fLeben von §e" + targetName + " §fauf §b" + amount + "/" + MAX_LIVES + " §fgesetzt."), true);
            onlineTarget.sendSystemMessage(Component.literal("§a[Hero Attack] §fDeine Leben wurden auf §b" + amount + "/" + MAX_LIVES + " §fgesetzt!"));
            DiscordWebhook.sendLivesLog(adminName, targetName, "/setlives", "Leben auf " + amount + "/" + MAX_LIVES + " gesetzt", amount);
            return 1;
        }

        // The index keys are lower-cased, so the lookup is case-insensitive.
        UUID uuid = NAME_TO_UUID.get(targetName.toLowerCase(Locale.ROOT));
        if (uuid == null) {
            // The server's profile cache covers players unknown to this session's name index.
            java.util.Optional<com.mojang.authlib.GameProfile> opt = server.getProfileCache().get(targetName);
            if (opt.isPresent()) {
                uuid = opt.get().getId();
            }
        }

        if (uuid != null) {
            setOfflineLives(uuid, targetName, amount);
            if (amount > 0) {
                try {
                    // No entity is available, so a new profile with the resolved UUID and typed
                    // name is passed to the ban list.
                    server.getPlayerList().getBans().remove(new com.mojang.authlib.GameProfile(uuid, targetName));
                } catch (Exception ignored) {}
            }
            ctx.getSource().sendSuccess(() -> Component.literal("§a[Hero Attack] §fLeben des Offline-Spielers §e" + targetName + " §fauf §b" + amount + "/" + MAX_LIVES + " §fgesetzt und entbannt."), true);
            DiscordWebhook.sendLivesLog(adminName, targetName, "/setlives (Offline)", "Leben auf " + amount + "/" + MAX_LIVES + " gesetzt und entbannt", amount);
            return 1;
        }

        ctx.getSource().sendFailure(Component.literal("§c[Hero Attack] Spieler '" + targetName + "' wurde nicht in der Datenbank gefunden!"));
        return 0;
    }

    /**
     * Adds to the current count and caps it at MAX_LIVES. Example: online at 2 with +3 gives
     * min(3, 5) = 3; offline with no map entry and +2 gives 0 + 2 = 2 and removes the ban.
     */
    private static int executeAddLivesByName(CommandContext<CommandSourceStack> ctx, String targetName, int amount) {
        MinecraftServer server = ctx.getSource().getServer();
        String adminName = ctx.getSource().getTextName();

        ServerPlayer onlineTarget = server.getPlayerList().getPlayerByName(targetName);
        if (onlineTarget != null) {
            int current = getLives(onlineTarget);
            int newLives = Math.min(MAX_LIVES, current + amount);
            setLives(onlineTarget, newLives);
            if (newLives > 0) {
                try {
                    server.getPlayerList().getBans().remove(onlineTarget.getGameProfile());
                } catch (Exception ignored) {}
            }
            ctx.getSource().sendSuccess(() -> Component.literal("§a[Hero Attack] §f" + amount + " Leben zu §e" + targetName + " §fhinzugefügt. (Jetzt: §b" + newLives + "/" + MAX_LIVES + "§f)"), true);
            onlineTarget.sendSystemMessage(Component.literal("§a[Hero Attack] §fDu hast §b+" + amount + " Leben §ferhalten! (Jetzt: §b" + newLives + "/" + MAX_LIVES + "§f)"));
            DiscordWebhook.sendLivesLog(adminName, targetName, "/addlives", "+" + amount + " Leben hinzugefügt (Jetzt: " + newLives + "/" + MAX_LIVES + ")", newLives);
            return 1;
        }

        UUID uuid = NAME_TO_UUID.get(targetName.toLowerCase(Locale.ROOT));
        if (uuid == null) {
            java.util.Optional<com.mojang.authlib.GameProfile> opt = server.getProfileCache().get(targetName);
            if (opt.isPresent()) {
                uuid = opt.get().getId();
            }
        }

        if (uuid != null) {
            // Defaults to 0 when the map has no entry, unlike getLives, which defaults to
            // MAX_LIVES.
            int current = PERSISTENT_LIVES.getOrDefault(uuid, 0);
            int newLives = Math.min(MAX_LIVES, current + amount);
            setOfflineLives(uuid, targetName, newLives);
            if (newLives > 0) {
                try {
                    server.getPlayerList().getBans().remove(new com.mojang.authlib.GameProfile(uuid, targetName));
                } catch (Exception ignored) {}
            }
            ctx.getSource().sendSuccess(() -> Component.literal("§a[Hero Attack] §f" + amount + " Leben zu Offline-Spieler §e" + targetName + " §fhinzugefügt. (Jetzt: §b" + newLives + "/" + MAX_LIVES + "§f)"), true);
            DiscordWebhook.sendLivesLog(adminName, targetName, "/addlives (Offline)", "+" + amount + " Leben hinzugefügt (Jetzt: " + newLives + "/" + MAX_LIVES + ")", newLives);
            return 1;
        }

        ctx.getSource().sendFailure(Component.literal("§c[Hero Attack] Spieler '" + targetName + "' wurde nicht gefunden!"));
        return 0;
    }

    /**
     * Delegates to setlives with MAX_LIVES, which already sends its own feedback and log entry;
     * revive adds a broadcast and a second log entry, but only when that call succeeded.
     */
    private static int executeReviveByName(CommandContext<CommandSourceStack> ctx, String targetName) {
        MinecraftServer server = ctx.getSource().getServer();
        String adminName = ctx.getSource().getTextName();

        // Setzt Leben auf das Maximum (MAX_LIVES)
        if (executeSetLivesByName(ctx, targetName, MAX_LIVES) == 0) return 0;

        server.getPlayerList().broadcastSystemMessage(Component.literal("§6§l[Hero Attack] §a§l" + targetName + " §fwurde von einem Admin wiederbelebt und hat wieder §b" + MAX_LIVES + " Leben§f!"), false);
        DiscordWebhook.sendLivesLog(adminName, targetName, "/revive", "Spieler wurde wiederbelebt und auf " + MAX_LIVES + "/" + MAX_LIVES + " Leben gesetzt", MAX_LIVES);
        return 1;
    }

    /**
     * Only online players can receive the item; their life count is unchanged and is only reported
     * to the log.
     */
    private static int executeGiveLifesaverByName(CommandContext<CommandSourceStack> ctx, String targetName) {
        MinecraftServer server = ctx.getSource().getServer();
        String adminName = ctx.getSource().getTextName();

        ServerPlayer onlineTarget = server.getPlayerList().getPlayerByName(targetName);
        if (onlineTarget != null) {
            onlineTarget.getInventory().add(new net.minecraft.world.item.ItemStack(HeldenModItems.LIFESAVER.get()));
            ctx.getSource().sendSuccess(() -> Component.literal("§a[Hero Attack] §fSeelenamulett an §e" + targetName + " §fgegeben."), true);
            onlineTarget.sendSystemMessage(Component.literal("§e§l[Hero Attack] §fDu hast ein §bSeelenamulett §ferhalten!"));
            int current = getLives(onlineTarget);
            DiscordWebhook.sendLivesLog(adminName, targetName, "/givelifesaver", "Seelenamulett (Lifesaver) ins Inventar gegeben", current);
            return 1;
        }

        ctx.getSource().sendFailure(Component.literal("§c[Hero Attack] Spieler '" + targetName + "' muss online sein, um ein Item zu erhalten."));
        return 0;
    }

    /**
     * Overwrites the file with the full map as pretty-printed JSON; write errors are ignored,
     * leaving the in-memory map as the only copy.
     */
    private static void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(PERSISTENT_LIVES, writer);
        } catch (Exception ignored) {}
    }

    private static void load() {
        // A missing file leaves the map as it is, so a first start runs with defaults.
        if (!FILE.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            // The TypeToken keeps the generic key and value types, so Gson rebuilds UUID keys
            // instead of plain strings.
            Type type = new TypeToken<Map<UUID, Integer>>() {}.getType();
            // A null result (empty file) or any exception leaves the current map unchanged; an
            // unreadable file is kept aside as .broken. Otherwise the file fully replaces the
            // in-memory map.
            Map<UUID, Integer> loaded = GSON.fromJson(reader, type);
            if (loaded != null) {
                PERSISTENT_LIVES.clear();
                PERSISTENT_LIVES.putAll(loaded);
            }
        } catch (Exception e) {
            GrimForgePaths.keepUnreadable(FILE);
        }
    }
}
