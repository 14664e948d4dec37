/*
 * Registers the /sethome, /home, /homes and /delhome commands. Each is a thin wrapper that
 * resolves the calling player and passes storage, teleporting and messaging to HomeManager, keyed
 * by the player's UUID. The name arguments of /home and /delhome share one suggestion provider
 * that offers the caller's existing home names. None of these roots sets a permission requirement.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.home.HomeManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;

public class HomeCommand {

    /**
     * Suggests the keys of the caller's home map. getPlayer yields null for non-player sources
     * such as the console, and those sources get an empty suggestion list instead of an exception.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_PLAYER_HOMES = (ctx, builder) -> {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player != null) {
            Map<String, HomeManager.HomeData> homes = HomeManager.getPlayerHomes(player.getUUID());
            return SharedSuggestionProvider.suggest(homes.keySet(), builder);
        }
        return builder.buildFuture();
    };

    /**
     * A missing name in /sethome saves under home, which is the same name /home falls back to when
     * several homes exist. /delhome has no default and needs a name.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /sethome [name]
        dispatcher.register(
            Commands.literal("sethome")
                .executes(ctx -> setHome(ctx, "home"))
                .then(Commands.argument("name", StringArgumentType.word())
                    .executes(ctx -> setHome(ctx, StringArgumentType.getString(ctx, "name")))
                )
        );

        // /home [name]
        dispatcher.register(
            Commands.literal("home")
                .executes(HomeCommand::handleHomeDefault)
                .then(Commands.argument("name", StringArgumentType.word())
                    .suggests(SUGGEST_PLAYER_HOMES)
                    .executes(ctx -> teleportHome(ctx, StringArgumentType.getString(ctx, "name")))
                )
        );

        // /homes
        dispatcher.register(
            Commands.literal("homes")
                .executes(HomeCommand::listHomes)
        );

        // /delhome <name>
        dispatcher.register(
            Commands.literal("delhome")
                .then(Commands.argument("name", StringArgumentType.word())
                    .suggests(SUGGEST_PLAYER_HOMES)
                    .executes(ctx -> deleteHome(ctx, StringArgumentType.getString(ctx, "name")))
                )
        );
    }

    /**
     * Returns 1 once HomeManager has been called, whatever it reports, so the command result does
     * not show whether the save succeeded.
     */
    private static int setHome(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        HomeManager.setHome(player, name);
        return 1;
    }

    /**
     * Chooses a destination for /home without a name. With no homes it shows the list and returns
     * 0. With exactly one home it teleports there whatever its name, so a single home called base
     * is used. With several it picks home if present, and otherwise shows the list so the player
     * can choose.
     */
    private static int handleHomeDefault(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Map<String, HomeManager.HomeData> homes = HomeManager.getPlayerHomes(player.getUUID());
        if (homes.isEmpty()) {
            HomeManager.showHomesList(player);
            return 0;
        }
        if (homes.size() == 1) {
            String onlyHome = homes.keySet().iterator().next();
            HomeManager.teleportToHome(player, onlyHome);
        } else if (homes.containsKey("home")) {
            HomeManager.teleportToHome(player, "home");
        } else {
            HomeManager.showHomesList(player);
        }
        return 1;
    }

    private static int teleportHome(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        HomeManager.teleportToHome(player, name);
        return 1;
    }

    private static int listHomes(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        HomeManager.showHomesList(player);
        return 1;
    }

    private static int deleteHome(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        HomeManager.deleteHome(player, name);
        return 1;
    }
}
