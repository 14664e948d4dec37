package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.duel.DuelManager;
import ac.grimforge.anticheat.tpa.TpaManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registers /duel <player>, /duel testarena (level-4 operators), /tpa <player>, /deny and the
 * shared /accept that the buttons of DuelManager and TpaManager run. Every player may use them.
 */
public class DuelCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /duel <player> and /duel testarena
        dispatcher.register(Commands.literal("duel")
            .then(Commands.literal("testarena")
                .requires(src -> src.hasPermission(4)) // Nur für Admins (OP Level 4)
                .executes(DuelCommand::executeTestArena))
            .then(Commands.argument("player", EntityArgument.player())
                .executes(DuelCommand::executeDuel))
        );

        // /accept: a pending duel request first, else a teleport request
        dispatcher.register(Commands.literal("accept")
            .executes(DuelCommand::executeAccept)
        );

        // /tpa <player>
        dispatcher.register(Commands.literal("tpa")
            .then(Commands.argument("player", EntityArgument.player())
                .executes(DuelCommand::executeTpa))
        );

        // /deny
        dispatcher.register(Commands.literal("deny")
            .executes(DuelCommand::executeDeny)
        );
    }

    private static int executeDuel(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return DuelManager.sendRequest(ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "player")) ? 1 : 0;
    }

    private static int executeTestArena(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        DuelManager.teleportToTestArena(ctx.getSource().getPlayerOrException());
        return 1;
    }

    /**
     * A waiting duel request is answered first (acceptDuel reports an expired one); otherwise the
     * teleport request.
     */
    private static int executeAccept(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        if (DuelManager.hasPendingRequest(player.getUUID())) {
            return DuelManager.acceptDuel(player) ? 1 : 0;
        }
        return TpaManager.acceptRequest(player) ? 1 : 0;
    }

    private static int executeTpa(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        TpaManager.sendRequest(ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "player"));
        return 1;
    }

    private static int executeDeny(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return TpaManager.denyRequest(ctx.getSource().getPlayerOrException()) ? 1 : 0;
    }
}
