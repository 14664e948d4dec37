package ac.grimforge.anticheat.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;

/**
 * Nothing in the project tells what this command offers, so it has only the member its one caller
 * (AntiCheatMod.onRegisterCommands) uses, and register adds no command.
 */
public class GrimStructureCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
    }
}
