/*
 * Registers the operator-only /itemblocker command and turns each subcommand into calls on
 * ItemBlockerManager, which owns the banned set and its file. The ban subcommand takes either the
 * item in the caller's main hand or a typed id, while unban and list only change or read the set.
 * Tab completion offers every registered item id for ban and only the already banned ids for
 * unban. Each executor reports to the source and returns 1 or 0 as the command result.
 */
package ac.grimforge.anticheat.helden.itemblocker;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ItemBlockerCommand {

    /**
     * The level 2 requirement sits on the root literal, so every subcommand and its suggestions
     * are hidden below that level. The item arguments are greedy strings, so the rest of the
     * input, spaces included, reaches the manager as one id.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("itemblocker")
                .requires(s -> s.hasPermission(2))

                // BAN - Ohne Argumente (Haltet Item in der Hand)
                .then(Commands.literal("ban")
                        .executes(ItemBlockerCommand::banHandItem)
                        // BAN - Mit Argumenten (Namen/ID angeben mit Auto-Complete!)
                        .then(Commands.argument("item", StringArgumentType.greedyString())
                                .suggests(ItemBlockerCommand::suggestAllItems)
                                .executes(ctx -> banNamedItem(ctx, StringArgumentType.getString(ctx, "item")))))

                // UNBAN - Mit Auto-Complete für eure bereits gebannten Items!
                .then(Commands.literal("unban")
                        .then(Commands.argument("item", StringArgumentType.greedyString())
                                .suggests(ItemBlockerCommand::suggestBannedItems)
                                .executes(ctx -> unbanNamedItem(ctx, StringArgumentType.getString(ctx, "item")))))

                // LIST - Zeigt alle gebannten Items schön an
                .then(Commands.literal("list")
                        .executes(ItemBlockerCommand::listBannedItems))
        );
    }

    /**
     * Only a server player can use the held item; any other source falls through to the usage
     * failure and returns 0. The registry key is already namespaced, e.g. minecraft:spawner, so
     * the manager's normalization leaves it unchanged.
     */
    private static int banHandItem(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (source.getEntity() instanceof ServerPlayer player) {
            ItemStack held = player.getMainHandItem();
            if (held.isEmpty()) {
                source.sendFailure(Component.literal("§cDu hältst kein Item in der Hand! Nutze §e/itemblocker ban <item_id>§c."));
                return 0;
            }
            // A null key skips to the shared usage message below.
            ResourceLocation loc = BuiltInRegistries.ITEM.getKey(held.getItem());
            if (loc != null) {
                if (ItemBlockerManager.banItem(loc.toString())) {
                    source.sendSuccess(() -> Component.literal("§a§l✔ Item §e" + loc + " §aerfolgreich gebannt! Spieler verlieren dieses Item nun automatisch."), true);
                } else {
                    source.sendFailure(Component.literal("§cDas Item §e" + loc + " §cist bereits gebannt!"));
                }
                // Returns 1 whether the ban was new or already present; only the message differs.
                return 1;
            }
        }
        source.sendFailure(Component.literal("§cBitte gib ein Item an: §e/itemblocker ban <item_id>"));
        return 0;
    }

    /**
     * No registry lookup happens here, so any text is stored after the manager lowercases, trims
     * and prefixes it. The reply echoes the raw input: typing Spawner stores minecraft:spawner but
     * reports Spawner.
     */
    private static int banNamedItem(CommandContext<CommandSourceStack> ctx, String itemName) {
        CommandSourceStack source = ctx.getSource();
        if (ItemBlockerManager.banItem(itemName)) {
            source.sendSuccess(() -> Component.literal("§a§l✔ Item §e" + itemName + " §aerfolgreich gebannt! Spieler verlieren dieses Item nun automatisch."), true);
            return 1;
        } else {
            source.sendFailure(Component.literal("§cDas Item §e" + itemName + " §cist bereits gebannt!"));
            return 0;
        }
    }

    /**
     * The manager normalizes the same way as for bans, so dirt removes minecraft:dirt.
     */
    private static int unbanNamedItem(CommandContext<CommandSourceStack> ctx, String itemName) {
        CommandSourceStack source = ctx.getSource();
        if (ItemBlockerManager.unbanItem(itemName)) {
            source.sendSuccess(() -> Component.literal("§a§l✔ Item §e" + itemName + " §aerfolgreich entbannt!"), true);
            return 1;
        } else {
            source.sendFailure(Component.literal("§cDas Item §e" + itemName + " §cwar nicht gebannt!"));
            return 0;
        }
    }

    /**
     * Prints a count header, one line per id in the set's unsorted iteration order, then a closing
     * line. Broadcast is false, so only the caller sees it. An empty set still counts as success.
     */
    private static int listBannedItems(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        Set<String> banned = ItemBlockerManager.getBannedItems();
        if (banned.isEmpty()) {
            source.sendSuccess(() -> Component.literal("§eEs sind aktuell keine Items gebannt."), false);
            return 1;
        }
        source.sendSuccess(() -> Component.literal("\n§6§l━━━━━━━━━━━━━ §c§lGEBANNTE ITEMS §6§l━━━━━━━━━━━━━\n§7Insgesamt §e" + banned.size() + " §7verbotene Items:\n"), false);
        for (String item : banned) {
            source.sendSuccess(() -> Component.literal(" §8- §c" + item), false);
        }
        // Sent after every entry to close the block the header opened.
        source.sendSuccess(() -> Component.literal("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"), false);
        return 1;
    }

    // Vorschlags-Engine für ALLE Items (für den /itemblocker ban Befehl)
    private static java.util.concurrent.CompletableFuture<Suggestions> suggestAllItems(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // suggestResource matches the typed text against full ids, so spawner or minecraft:spa
        // both offer minecraft:spawner.
        return SharedSuggestionProvider.suggestResource(BuiltInRegistries.ITEM.keySet(), builder);
    }

    // Vorschlags-Engine für NUR DIE GEBANNTEN Items (für den /itemblocker unban Befehl)
    private static java.util.concurrent.CompletableFuture<Suggestions> suggestBannedItems(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Offers the stored strings as they are, including ids that match no registered item.
        return SharedSuggestionProvider.suggest(ItemBlockerManager.getBannedItems(), builder);
    }
}
