package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.config.GrimConfig;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * /pvptime on|off|status switches the Endzone: while it is active, SafeZones give no protection,
 * PvP is allowed everywhere (clan members included) and clan glowing pauses. Level-2 operators,
 * like /combat and /safezone.
 */
public class EndzoneCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pvptime")
            .requires(src -> src.hasPermission(2)) // Nur Admins (OP Rechte)
            .executes(EndzoneCommand::executeStatus)
            .then(Commands.literal("on").executes(ctx -> setEndzoneActive(ctx, true)))
            .then(Commands.literal("off").executes(ctx -> setEndzoneActive(ctx, false)))
            .then(Commands.literal("status").executes(EndzoneCommand::executeStatus))
        );
    }

    /**
     * Returns 1 while the Endzone is active and 0 otherwise, so the command result reports the
     * state.
     */
    private static int executeStatus(CommandContext<CommandSourceStack> ctx) {
        boolean active = GrimConfig.get().isEndzoneActive();
        ctx.getSource().sendSuccess(() -> Component.literal("§6§l[Hero Attack] §fPvP-Zeit (Endzone) ist aktuell: " +
                (active ? "§c§lAKTIV (ON)" : "§a§lINAKTIV (OFF)")), false);
        ctx.getSource().sendSuccess(() -> Component.literal("§7Befehle: §e/pvptime on §7| §e/pvptime off §7| §e/pvptime status"), false);
        return active ? 1 : 0;
    }

    /**
     * The config setter saves at once, so the state survives a restart; every player is told of
     * the change.
     */
    private static int setEndzoneActive(CommandContext<CommandSourceStack> ctx, boolean active) {
        GrimConfig.get().setEndzoneActive(active);

        ctx.getSource().sendSuccess(() -> Component.literal(active
                ? "§c§l[Hero Attack] §fPvP-Zeit (Endzone) wurde §c§lAKTIVIERT (ON)§f!"
                : "§a§l[Hero Attack] §fPvP-Zeit (Endzone) wurde §a§lDEAKTIVIERT (OFF)§f!"), true);
        if (ctx.getSource().getServer() != null) {
            ctx.getSource().getServer().getPlayerList().broadcastSystemMessage(Component.literal(active
                    ? "§6§l[Hero Attack] §c§lPvP-Zeit hat begonnen! §7(SafeZones schützen nicht mehr, PvP überall erlaubt)"
                    : "§6§l[Hero Attack] §a§lPvP-Zeit ist vorbei! §7(SafeZones schützen wieder)"), false);
        }
        return 1;
    }
}
