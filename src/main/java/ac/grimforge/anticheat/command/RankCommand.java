/*
 * Provides the owner-only /rank command, with /rang as an identical alias, for managing custom
 * ranks through RankManager. The subcommands list, reload, create, edit and delete ranks, and set
 * assigns a rank to a player. Each handler reads its Brigadier arguments, calls RankManager,
 * reports back to the sender and returns 1 on success or 0 on failure. Setting a rank goes
 * straight to a player who is online. For a player who is offline, the handler first resolves a
 * UUID from PlayerDataStore and then from the server's profile cache. Edits and reloads reapply
 * ranks to everyone online, so changes show up without a relog.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.data.PlayerDataStore;
import ac.grimforge.anticheat.rank.RankManager;
import ac.grimforge.anticheat.rank.RankManager.CustomRank;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class RankCommand {

    // Dynamic Suggestor für alle registrierten Ränge
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_RANKS = (ctx, builder) -> {
        // The list is built on each suggestion request, so ranks that are created or deleted show
        // up at the next keystroke. The words clear and remove are added because executeSetRank
        // accepts them as removal keywords.
        List<String> rankNames = new ArrayList<>();
        for (CustomRank r : RankManager.getAllRanks()) {
            rankNames.add(r.id);
        }
        rankNames.add("clear");
        rankNames.add("remove");
        return SharedSuggestionProvider.suggest(rankNames, builder);
    };

    // Spielernamen-Suggestor (nur online Spieler)
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_PLAYERS = (ctx, builder) -> {
        // With no server on the source there are no players to offer, so an empty suggestion set
        // is completed instead.
        if (ctx.getSource().getServer() != null) {
            return SharedSuggestionProvider.suggest(
                    ctx.getSource().getServer().getPlayerList().getPlayers().stream()
                            .map(p -> p.getGameProfile().getName()),
                    builder
            );
        }
        return builder.buildFuture();
    };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Unterstützung für /rank und /rang (Deutsch)
        for (String label : List.of("rank", "rang")) {
            // Each pass through the loop registers a separate root node with the same tree, so
            // both labels need permission level 4. Brigadier prefers a matching literal over an
            // argument, so /rank list or /rank set is never read as a player name. A player with
            // such a name can only be targeted through /rank set.
            dispatcher.register(Commands.literal(label)
                    .requires(source -> source.hasPermission(4)) // Permission-Level 4 (Owner)

                    // Befehlsliste: /rank list
                    .then(Commands.literal("list")
                            .executes(RankCommand::executeListRanks))

                    // Neu laden: /rank reload
                    .then(Commands.literal("reload")
                            .executes(RankCommand::executeReload))

                    // Neuen Rang erstellen: /rank create <id> <displayName> <prefix> <color> <priority>
                    .then(Commands.literal("create")
                            .then(Commands.argument("id", StringArgumentType.word())
                                    .then(Commands.argument("displayName", StringArgumentType.word())
                                            .then(Commands.argument("prefix", StringArgumentType.string()) // Support rich text formatting prefixes
                                                    .then(Commands.argument("color", StringArgumentType.string())
                                                            .then(Commands.argument("priority", IntegerArgumentType.integer(1, 100))
                                                                    .executes(RankCommand::executeCreateRank)
                                                            )
                                                    )
                                            )
                                    )
                            )
                    )

                    // Einstellungen ändern: /rank edit <id> <prefix/color/name/priority> <value>
                    .then(Commands.literal("edit")
                            .then(Commands.argument("id", StringArgumentType.word())
                                    .suggests(SUGGEST_RANKS)
                                    .then(Commands.literal("prefix")
                                            .then(Commands.argument("value", StringArgumentType.greedyString())
                                                    .executes(ctx -> executeEdit(ctx, "prefix"))
                                            )
                                    )
                                    .then(Commands.literal("color")
                                            .then(Commands.argument("value", StringArgumentType.string())
                                                    .executes(ctx -> executeEdit(ctx, "color"))
                                            )
                                    )
                                    .then(Commands.literal("priority")
                                            .then(Commands.argument("value", IntegerArgumentType.integer(1, 100))
                                                    .executes(ctx -> executeEdit(ctx, "priority"))
                                            )
                                    )
                                    .then(Commands.literal("name")
                                            .then(Commands.argument("value", StringArgumentType.word())
                                                    .executes(ctx -> executeEdit(ctx, "name"))
                                            )
                                    )
                            )
                    )

                    // Rang löschen: /rank delete <id>
                    .then(Commands.literal("delete")
                            .then(Commands.argument("id", StringArgumentType.word())
                                    .suggests(SUGGEST_RANKS)
                                    .executes(RankCommand::executeDeleteRank)
                            )
                    )

                    // /rank set <spieler> <rang>
                    .then(Commands.literal("set")
                            .then(Commands.argument("player", StringArgumentType.word())
                                    .suggests(SUGGEST_PLAYERS)
                                    .then(Commands.argument("rank", StringArgumentType.word())
                                            .suggests(SUGGEST_RANKS)
                                            .executes(RankCommand::executeSetRank)
                                    )
                            )
                    )

                    // /rank <spieler> <rang>
                    .then(Commands.argument("player", StringArgumentType.word())
                            .suggests(SUGGEST_PLAYERS)
                            .then(Commands.argument("rank", StringArgumentType.word())
                                    .suggests(SUGGEST_RANKS)
                                    .executes(RankCommand::executeSetRank)
                            )
                    )
            );
        }
    }

    /**
     * Sets a player's rank, or resets it to SPIELER when given a removal keyword. An online player
     * is preferred. Otherwise the rank is stored under the UUID resolved for the name.
     */
    private static int executeSetRank(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        String playerName = StringArgumentType.getString(ctx, "player");
        String rankInput = StringArgumentType.getString(ctx, "rank");

        // getRank gives SPIELER for an unknown name too, so only SPIELER and the removal words may
        // come out as SPIELER here; any other name is an unknown rank.
        CustomRank rank = RankManager.getRank(rankInput);
        // Example: for the input "mod" with no such rank, getRank returns SPIELER, and "MOD" is
        // not in the list, so the command fails. For "clear" resolving to SPIELER, "CLEAR" is in
        // the list, so the command continues and removes the rank. Locale.ROOT keeps the uppercase
        // comparison independent of the server locale.
        if (rank.id.equals("SPIELER") && !List.of("SPIELER", "REMOVE", "CLEAR", "RESET", "NONE").contains(rankInput.toUpperCase(Locale.ROOT))) {
            source.sendFailure(Component.literal("§c[GrimForge] Rang '§e" + rankInput + "§c' wurde nicht gefunden!"));
            return 0;
        }

        // 1. Spieler online versuchen
        ServerPlayer onlinePlayer = null;
        // A source without a server leaves onlinePlayer null, which sends the name down the
        // offline path.
        if (source.getServer() != null) {
            onlinePlayer = source.getServer().getPlayerList().getPlayerByName(playerName);
        }

        if (onlinePlayer != null) {
            // Spieler online — sofort setzen
            RankManager.setPlayerRank(onlinePlayer, rank.id);
            // The message uses the player's profile name rather than the typed name.
            String targetName = onlinePlayer.getGameProfile().getName();

            if (rank.id.equals("SPIELER")) {
                // Passing true to sendSuccess also broadcasts the feedback to other operators.
                source.sendSuccess(() -> Component.literal(
                        "§a[GrimForge] §fDer Rang von §e" + targetName + " §fwurde entfernt (jetzt normaler Spieler)!"
                ), true);
                onlinePlayer.sendSystemMessage(Component.literal(
                        "\n§9§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n" +
                        "§a[GrimForge] §fDein Rang wurde entfernt.\n" +
                        "§9§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"
                ));
            } else {
                source.sendSuccess(() -> Component.literal(
                        "§a[GrimForge] §fDem Spieler §e" + targetName + " §fwurde der Rang " + rank.prefix + rank.displayName + " §fzugewiesen!"
                ), true);
                onlinePlayer.sendSystemMessage(Component.literal(
                        "\n§9§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n" +
                        "§a[GrimForge] §fDein Rang wurde auf " + rank.prefix + rank.displayName + " §fgeändert!\n" +
                        "§9§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"
                ));
                // The level-up sound plays only for a real rank assignment, not for a removal.
                onlinePlayer.playNotifySound(SoundEvents.PLAYER_LEVELUP,
                        SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        } else {
            // 2. Fallback: UUID über PlayerDataStore bzw. ProfileCache auflösen
            UUID offlineUuid = resolveOfflineUuid(source, playerName);

            // A null UUID means neither lookup knew the name, and the command fails without
            // changing anything.
            if (offlineUuid == null) {
                source.sendFailure(Component.literal(
                        "§cSpieler §e" + playerName + " §cwurde nie auf diesem Server gesehen und kann nicht gefunden werden!"
                ));
                return 0;
            }

            // The rank is stored by UUID only. Whether it takes effect is up to RankManager at the
            // next login, as the success message says.
            RankManager.setPlayerRankByUuid(offlineUuid, rank.id);

            if (rank.id.equals("SPIELER")) {
                source.sendSuccess(() -> Component.literal(
                        "§a[GrimForge] §fDer Rang von §e" + playerName + " §7(offline) §fwurde entfernt!"
                ), true);
            } else {
                source.sendSuccess(() -> Component.literal(
                        "§a[GrimForge] §fDem Spieler §e" + playerName + " §7(offline) §fwurde der Rang " + rank.prefix + rank.displayName + " §fzugewiesen! Wird beim nächsten Login aktiv."
                ), true);
            }
        }
        // Both successful branches, online and offline, end here with 1.
        return 1;
    }

    /**
     * Lists every registered rank as one line between a header and a footer line. Passing false to
     * sendSuccess shows the output only to the caller.
     */
    private static int executeListRanks(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        source.sendSuccess(() -> Component.literal("§6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 §e§lREGISTRIERTE RÄNGE §6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"), false);
        // An empty prefix prints a placeholder so that the column is never blank.
        for (CustomRank r : RankManager.getAllRanks()) {
            source.sendSuccess(() -> Component.literal(
                    "§7• ID: §e§l" + r.id + " §7| Display: " + r.nameColor + r.displayName +
                    " §7| Prefix: " + (r.prefix.isEmpty() ? "§8(kein)" : r.prefix) +
                    " §7| Prio: §b" + r.priority
            ), false);
        }
        source.sendSuccess(() -> Component.literal("§6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"), false);
        return 1;
    }

    /**
     * Creates a rank, or updates it if the id already exists, since createOrUpdateRank receives
     * every field. Brigadier has already limited priority to 1 to 100.
     */
    private static int executeCreateRank(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        String displayName = StringArgumentType.getString(ctx, "displayName");
        // Konvertiere & zu § für Minecraft Rich-Text-Format
        String prefix = StringArgumentType.getString(ctx, "prefix").replace("&", "§");
        String color = StringArgumentType.getString(ctx, "color").replace("&", "§");
        int priority = IntegerArgumentType.getInteger(ctx, "priority");

        RankManager.createOrUpdateRank(id, displayName, prefix, color, priority);
        // The message upper-cases the id with the default locale. This is only for display, and
        // the id that was stored is whatever createOrUpdateRank made of it.
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§a[GrimForge] Rang §e§l" + id.toUpperCase() + " §awurde erstellt: " + prefix + color + displayName + " §7(Prio: " + priority + ")"
        ), true);
        return 1;
    }

    /**
     * Changes one field of an existing rank. The field name comes from the literal branch that
     * matched, and it decides how "value" is read.
     */
    private static int executeEdit(CommandContext<CommandSourceStack> ctx, String field) {
        String id = StringArgumentType.getString(ctx, "id");
        CustomRank rank = RankManager.getRank(id);

        // Unbekannte ID: getRank liefert dann den Standard-Rang SPIELER
        if (rank.id.equals("SPIELER") && !id.equalsIgnoreCase("SPIELER")) {
            ctx.getSource().sendFailure(Component.literal("§c[GrimForge] Rang '§e" + id + "§c' wurde nicht gefunden!"));
            return 0;
        }

        // The priority branch registered "value" as an integer, so it must be read with
        // getInteger. Reading it with getString would throw. Every other branch reads a string.
        switch (field) {
            case "prefix" -> {
                // The prefix branch uses greedyString, so everything after "prefix" becomes the
                // prefix, spaces included.
                rank.prefix = StringArgumentType.getString(ctx, "value").replace("&", "§");
            }
            case "color" -> {
                rank.nameColor = StringArgumentType.getString(ctx, "value").replace("&", "§");
            }
            case "name" -> {
                // The display name is taken as it is, without the & to § conversion that the
                // prefix and color get.
                rank.displayName = StringArgumentType.getString(ctx, "value");
            }
            case "priority" -> {
                rank.priority = IntegerArgumentType.getInteger(ctx, "value");
            }
        }

        // The changed fields are assigned on the object that getRank returned, before save() and
        // the reapply run.
        RankManager.save();
        RankManager.reapplyAllOnlinePlayers(); // Live reload für alle online Spieler
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§a[GrimForge] Rang §e" + rank.id + " §fFeld '§b" + field + "§f' aktualisiert!"
        ), true);
        return 1;
    }

    /**
     * Fails with 0 when deleteRank returns false. According to the message, that covers an id that
     * does not exist and the default rank.
     */
    private static int executeDeleteRank(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        if (RankManager.deleteRank(id)) {
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "§a[GrimForge] Rang '§e" + id + "§a' wurde gelöscht!"
            ), true);
            return 1;
        } else {
            ctx.getSource().sendFailure(Component.literal(
                    "§c[GrimForge] Rang '§e" + id + "§c' konnte nicht gelöscht werden (existiert nicht oder Standard-Rang)."
            ));
            return 0;
        }
    }

    /**
     * Reloads the rank file. On failure, the message says the broken file was renamed to .broken
     * and the previous ranks remain active.
     */
    private static int executeReload(CommandContext<CommandSourceStack> ctx) {
        if (!RankManager.load()) {
            ctx.getSource().sendFailure(Component.literal("§c[GrimForge] grimforge_ranks.json ist fehlerhaft und liegt nun als grimforge_ranks.json.broken bereit; die bisherigen Ränge bleiben."));
            return 0;
        }
        // Ranks are reapplied only after a successful load, so online players are never moved onto
        // a half-read set of ranks.
        RankManager.reapplyAllOnlinePlayers();
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§a[GrimForge] Ränge aus grimforge_ranks.json neu geladen und auf alle Spieler angewendet!"
        ), true);
        return 1;
    }

    /**
     * Sucht eine UUID für einen Spielernamen — zuerst im PlayerDataStore, dann im ProfileCache.
     */
    private static UUID resolveOfflineUuid(CommandSourceStack source, String playerName) {
        // 1. PlayerDataStore
        try {
            UUID uuid = PlayerDataStore.getUuidByName(playerName);
            if (uuid != null) return uuid;
        } catch (Exception ignored) {}

        // 2. Server ProfileCache
        try {
            // Without a server or a profile cache there is nothing more to ask, so the method
            // returns null right away.
            if (source.getServer() == null) return null;
            GameProfileCache profileCache = source.getServer().getProfileCache();
            if (profileCache == null) return null;

            // An empty Optional means the cache has never seen this name, and the caller then
            // reports that the player cannot be found.
            Optional<GameProfile> profile = profileCache.get(playerName);
            if (profile.isEmpty()) return null;

            return profile.get().getId();
        } catch (Exception ignored) {}

        return null;
    }
}
