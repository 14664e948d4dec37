/*
 * Registers operator-only chat commands that start and stop an admin's control of another player
 * or a nearby mob, and hands the actual work to PlayerControlManager and MobControlManager. The
 * player handlers sit under /grim control, /control and /puppet, and the mob handlers sit under
 * /grim controlmob and /controlmob, so each alias behaves the same. Every handler first resolves
 * the command source as a player. It then checks the managers' current state by the admin's UUID
 * and returns 1 or 0 as the Brigadier result.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.control.MobControlManager;
import ac.grimforge.anticheat.control.PlayerControlManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public class GrimControlCommand {

    /**
     * Builds four command trees, and every root requires permission level 4, so sources below that
     * level can neither run nor see them. Under controlmob, Brigadier prefers a matching literal
     * over the word argument, so typing stop or nearest never reaches the filter branch. The
     * radius defaults to 32 for nearest and 48 for a filter. An explicit radius is limited by the
     * argument type to 1 through 256, so a value such as 300 is rejected at parse time.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Register /grim branch
        dispatcher.register(
            Commands.literal("grim")
                .requires(source -> source.hasPermission(4)) // Operator Level 4
                .then(
                    Commands.literal("control")
                        .executes(GrimControlCommand::toggleOrStop)
                        .then(
                            Commands.literal("stop")
                                .executes(GrimControlCommand::stopControl)
                        )
                        .then(
                            Commands.argument("player", EntityArgument.player())
                                .executes(GrimControlCommand::startControl)
                        )
                )
                .then(
                    Commands.literal("controlmob")
                        .executes(GrimControlCommand::toggleOrStopMob)
                        .then(
                            Commands.literal("stop")
                                .executes(GrimControlCommand::stopControlMob)
                        )
                        .then(
                            Commands.literal("nearest")
                                .executes(ctx -> startControlNearestMob(ctx, 32.0, null))
                                .then(
                                    Commands.argument("radius", DoubleArgumentType.doubleArg(1.0, 256.0))
                                        .executes(ctx -> startControlNearestMob(ctx, DoubleArgumentType.getDouble(ctx, "radius"), null))
                                )
                        )
                        .then(
                            Commands.argument("filter", StringArgumentType.word())
                                .executes(ctx -> startControlNearestMob(ctx, 48.0, StringArgumentType.getString(ctx, "filter")))
                        )
                )
        );

        // Register direct /control branch
        dispatcher.register(
            Commands.literal("control")
                .requires(source -> source.hasPermission(4)) // Operator Level 4
                .executes(GrimControlCommand::toggleOrStop)
                .then(
                    Commands.literal("stop")
                        .executes(GrimControlCommand::stopControl)
                )
                .then(
                    Commands.argument("player", EntityArgument.player())
                        .executes(GrimControlCommand::startControl)
                )
        );

        // Register direct /controlmob branch
        dispatcher.register(
            Commands.literal("controlmob")
                .requires(source -> source.hasPermission(4)) // Operator Level 4
                .executes(GrimControlCommand::toggleOrStopMob)
                .then(
                    Commands.literal("stop")
                        .executes(GrimControlCommand::stopControlMob)
                )
                .then(
                    Commands.literal("nearest")
                        .executes(ctx -> startControlNearestMob(ctx, 32.0, null))
                        .then(
                            Commands.argument("radius", DoubleArgumentType.doubleArg(1.0, 256.0))
                                .executes(ctx -> startControlNearestMob(ctx, DoubleArgumentType.getDouble(ctx, "radius"), null))
                        )
                )
                .then(
                    Commands.argument("filter", StringArgumentType.word())
                        .executes(ctx -> startControlNearestMob(ctx, 48.0, StringArgumentType.getString(ctx, "filter")))
                )
        );

        // Register direct /puppet branch
        dispatcher.register(
            Commands.literal("puppet")
                .requires(source -> source.hasPermission(4)) // Operator Level 4
                .executes(GrimControlCommand::toggleOrStop)
                .then(
                    Commands.literal("stop")
                        .executes(GrimControlCommand::stopControl)
                )
                .then(
                    Commands.argument("player", EntityArgument.player())
                        .executes(GrimControlCommand::startControl)
                )
        );
    }

    /**
     * Starts controlling the named player. getPlayerOrException throws a CommandSyntaxException
     * when the source is not a player, such as the server console, so the admin is always a player
     * past this point. The return value mirrors whether PlayerControlManager accepted the start.
     */
    private static int startControl(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer admin = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");

        if (PlayerControlManager.startControl(admin, target)) {
            return 1;
        }
        return 0;
    }

    /**
     * Finds the closest living mob within radius blocks of the admin, optionally restricted by
     * filter, and hands it to MobControlManager. A null filter means no type restriction.
     */
    private static int startControlNearestMob(CommandContext<CommandSourceStack> ctx, double radius, String filter) throws CommandSyntaxException {
        ServerPlayer admin = ctx.getSource().getPlayerOrException();
        LivingEntity mob = MobControlManager.findNearestMob(admin, radius, filter);
        if (mob == null) {
            // The filter fragment is added to the message only for a non-empty filter. The radius
            // is cast to int, so 12.7 prints as 12.
            String filterMsg = (filter != null && !filter.isEmpty()) ? " vom Typ '§e" + filter + "§c'" : "";
            ctx.getSource().sendFailure(Component.literal("§c[GrimControl] Kein passender Mob" + filterMsg + " im Umkreis von " + (int) radius + " Blöcken gefunden!"));
            return 0;
        }
        if (MobControlManager.startControlMob(admin, mob)) {
            return 1;
        }
        return 0;
    }

    /**
     * Stops player control only when the manager reports an active session for this admin's UUID.
     * Otherwise it sends a failure message and returns 0, so a stray stop never reaches
     * stopControl.
     */
    private static int stopControl(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer admin = ctx.getSource().getPlayerOrException();
        if (PlayerControlManager.isControlling(admin.getUUID())) {
            PlayerControlManager.stopControl(admin, true);
            return 1;
        }
        ctx.getSource().sendFailure(Component.literal("§c[GrimControl] Du kontrollierst aktuell keinen Spieler."));
        return 0;
    }

    /**
     * Mob counterpart of stopControl, guarded the same way through isControllingMob.
     */
    private static int stopControlMob(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer admin = ctx.getSource().getPlayerOrException();
        if (MobControlManager.isControllingMob(admin.getUUID())) {
            MobControlManager.stopControlMob(admin, true);
            return 1;
        }
        ctx.getSource().sendFailure(Component.literal("§c[GrimControl] Du kontrollierst aktuell keinen Mob."));
        return 0;
    }

    /**
     * Handles bare /control, /puppet and /grim control by ending whatever control is active.
     * Player control is checked before mob control, so if both were active, one call stops only
     * the player session. With neither active it only prints usage and returns 0, and it never
     * starts anything.
     */
    private static int toggleOrStop(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer admin = ctx.getSource().getPlayerOrException();
        if (PlayerControlManager.isControlling(admin.getUUID())) {
            PlayerControlManager.stopControl(admin, true);
            return 1;
        }
        if (MobControlManager.isControllingMob(admin.getUUID())) {
            MobControlManager.stopControlMob(admin, true);
            return 1;
        }
        ctx.getSource().sendFailure(Component.literal("§e[GrimControl] Verwendung: §f/grim control <spieler> §7oder §f/grim controlmob nearest"));
        return 0;
    }

    /**
     * Bare controlmob acts as a toggle: an active mob session is stopped, otherwise it tries to
     * take control of the nearest mob within the default 32 blocks. Unlike toggleOrStop, it does
     * not check player control.
     */
    private static int toggleOrStopMob(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer admin = ctx.getSource().getPlayerOrException();
        if (MobControlManager.isControllingMob(admin.getUUID())) {
            MobControlManager.stopControlMob(admin, true);
            return 1;
        }
        return startControlNearestMob(ctx, 32.0, null);
    }
}
