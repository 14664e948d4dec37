package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.vanish.VanishManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * /vanish toggles vanish and /vtp opens the player-teleporter menu that the vanish compass also
 * opens. Level-4 operators only, the level VanishManager uses for who sees vanished players.
 */
public class VanishCommand {

    /**
     * Both commands use the same level-4 check as VanishManager's rule for who sees vanished
     * players. Keep the two in step.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("vanish")
            .requires(src -> src.hasPermission(4)) // Nur für Admins (OP Level 4)
            .executes(VanishCommand::executeVanish)
        );

        dispatcher.register(Commands.literal("vtp")
            .requires(src -> src.hasPermission(4))
            .executes(VanishCommand::executeTeleportMenu)
        );
    }

    /**
     * Returns 1 when the player is now vanished and 0 when visible again; VanishManager sends all
     * messages.
     */
    private static int executeVanish(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // getPlayerOrException fails the command for a non-player source such as the console, so
        // toggleVanish always gets a player.
        return VanishManager.toggleVanish(ctx.getSource().getPlayerOrException()) ? 1 : 0;
    }

    private static int executeTeleportMenu(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        VanishManager.openTeleportMenu(ctx.getSource().getPlayerOrException());
        // Always 1, because opening the menu has no on/off result.
        return 1;
    }
}
