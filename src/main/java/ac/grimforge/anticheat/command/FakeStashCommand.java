package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.stash.FakeStashManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /fakestash create|clear|status places, removes and counts the diamond-ore honeypot blocks of
 * FakeStashManager. Level-4 operators only, like the other commands that place blocks.
 */
public class FakeStashCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("fakestash")
            .requires(src -> src.hasPermission(4)) // Nur für Admins (OP Level 4)
            .then(Commands.literal("create").executes(FakeStashCommand::executeCreate))
            .then(Commands.literal("clear").executes(FakeStashCommand::executeClear))
            .then(Commands.literal("status").executes(FakeStashCommand::executeStatus))
        );
    }

    /**
     * The trap's origin is the block the player stands in; the 4x4x2 blocks extend from there
     * towards positive X, Y and Z.
     */
    private static int executeCreate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        BlockPos origin = player.blockPosition();
        int count = FakeStashManager.createFakeStash(player.serverLevel(), origin);
        ctx.getSource().sendSuccess(() -> Component.literal("§a[FakeStash] §fFake-Stash mit §e" + count + " §fBlöcken erstellt bei §eX: "
                + origin.getX() + " Y: " + origin.getY() + " Z: " + origin.getZ()), true);
        return 1;
    }

    /**
     * Only blocks in the player's current level are turned back to air, while the manager forgets
     * all tracked positions.
     */
    private static int executeClear(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        int removed = FakeStashManager.clearAllFakeStashes(player.serverLevel());
        ctx.getSource().sendSuccess(() -> Component.literal("§a[FakeStash] §fAlle Fake-Stashes entfernt (§e" + removed + " §fBlöcke)."), true);
        return removed;
    }

    private static int executeStatus(CommandContext<CommandSourceStack> ctx) {
        int active = FakeStashManager.getActiveBlockCount();
        ctx.getSource().sendSuccess(() -> Component.literal("§6[FakeStash] §fAktive Fake-Stash-Blöcke: §e" + active), false);
        return active;
    }
}
