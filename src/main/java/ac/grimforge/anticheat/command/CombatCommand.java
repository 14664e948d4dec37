/*
 * Gives level 2 operators /combat to read or switch the global combat setting kept in GrimConfig,
 * and to put players into combat mode for a set time through CombatManager.tagCombatCustom.
 * Switching the setting also announces the new state to every online player, while tagging only
 * confirms to the sender and other operators.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.combat.CombatManager;
import ac.grimforge.anticheat.config.GrimConfig;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CombatCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // With no arguments it shows the status. on/an and off/aus are aliases for the same two
        // switches. A player argument alone tags that player for 120 seconds, and an optional
        // seconds value from 1 to 3600 overrides that.
        dispatcher.register(Commands.literal("combat")
            .requires(source -> source.hasPermission(2)) // Nur Admins (OP Rechte)
            .executes(CombatCommand::showCombatStatus)
            .then(Commands.literal("on").executes(ctx -> setCombatEnabled(ctx, true)))
            .then(Commands.literal("an").executes(ctx -> setCombatEnabled(ctx, true)))
            .then(Commands.literal("off").executes(ctx -> setCombatEnabled(ctx, false)))
            .then(Commands.literal("aus").executes(ctx -> setCombatEnabled(ctx, false)))
            .then(Commands.literal("test").executes(CombatCommand::executeCombatTest))
            .then(Commands.argument("player", EntityArgument.player())
                .executes(ctx -> executeCombatCustom(ctx, 120))
                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 3600))
                    .executes(ctx -> executeCombatCustom(ctx, IntegerArgumentType.getInteger(ctx, "seconds")))))
        );
    }

    /**
     * Returns 1 when combat is enabled and 0 when it is off, so the command result itself carries
     * the current state.
     */
    private static int showCombatStatus(CommandContext<CommandSourceStack> ctx) {
        boolean enabled = GrimConfig.get().isCombatEnabled();
        ctx.getSource().sendSuccess(() -> Component.literal("§6§l[Hero Attack] §fCombat-System ist aktuell: " +
                (enabled ? "§a§lAKTIVIERT (ON)" : "§c§lDEAKTIVIERT (OFF)")), false);
        ctx.getSource().sendSuccess(() -> Component.literal("§7Befehle: §e/combat on §7| §e/combat off §7| §e/combat test"), false);
        return enabled ? 1 : 0;
    }

    /**
     * Public so other code can reuse the switch. It changes GrimConfig, confirms to the sender and
     * to operators, and tells every player whether attacks now tag players and cost hearts, as the
     * messages put it.
     */
    public static int setCombatEnabled(CommandContext<CommandSourceStack> ctx, boolean enabled) {
        GrimConfig.get().setCombatEnabled(enabled);

        if (enabled) {
            ctx.getSource().sendSuccess(() -> Component.literal("§a§l[Hero Attack] §fCombat-System wurde §a§lAKTIVIERT (ON)§f!\n" +
                    "§7▶ Spieler werden beim Schlagen in den Combat-Modus versetzt und können Herzen verlieren."), true);
            // The broadcast is skipped when the source has no server; the setting has already been
            // changed above.
            if (ctx.getSource().getServer() != null) {
                ctx.getSource().getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal("§6§l[Hero Attack] §a§lCombat-Modus ist jetzt AKTIV! §c(Kämpfe sind scharfgeschaltet!)"),
                        false
                );
            }
        } else {
            ctx.getSource().sendSuccess(() -> Component.literal("§c§l[Hero Attack] §fCombat-System wurde §c§lDEAKTIVIERT (OFF)§f!\n" +
                    "§7▶ Beim Angreifen kommt niemand in den Combat-Modus und es gehen keine Herzen verloren."), true);
            if (ctx.getSource().getServer() != null) {
                ctx.getSource().getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal("§6§l[Hero Attack] §e§lCombat-Modus ist jetzt DEAKTIVIERT! §a(Kein Combat-Tag & kein Herzverlust!)"),
                        false
                );
            }
        }
        return 1;
    }

    /**
     * Tags the calling player for 120000 ms, the same 120 seconds used as the default for the
     * player argument; console sources fail in getPlayerOrException.
     */
    private static int executeCombatTest(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        CombatManager.tagCombatCustom(player, 120000L); // 120 Sekunden
        ctx.getSource().sendSuccess(() -> Component.literal("§a[Combat] §fDu wurdest für §e120 Sekunden §fim Combat-Modus markiert!"), true);
        return 1;
    }

    private static int executeCombatCustom(CommandContext<CommandSourceStack> ctx, int seconds) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        // Seconds become milliseconds through a long multiplication: 90 gives 90,000 ms, and the
        // upper bound 3600 gives 3,600,000.
        CombatManager.tagCombatCustom(target, seconds * 1000L);
        ctx.getSource().sendSuccess(() -> Component.literal("§a[Combat] §fSpieler §e" + target.getGameProfile().getName() + " §ffür §e" + seconds + " Sekunden §fim Combat markiert!"), true);
        return 1;
    }
}
