package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.helden.EventCompassItem;
import ac.grimforge.anticheat.helden.event.DungeonWaveEventManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /setevent [name] points every event compass at the admin's position; /event start [name] and
 * /event stop run the dungeon wave event there. Level-4 operators only.
 */
public class EventCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /setevent [name]
        dispatcher.register(Commands.literal("setevent")
            .requires(src -> src.hasPermission(4)) // Nur für Admins (OP Level 4)
            .executes(ctx -> executeSetEvent(ctx, null))
            .then(Commands.argument("name", StringArgumentType.greedyString())
                .executes(ctx -> executeSetEvent(ctx, StringArgumentType.getString(ctx, "name"))))
        );

        // /event start [name] | /event stop
        dispatcher.register(Commands.literal("event")
            .requires(src -> src.hasPermission(4))
            .then(Commands.literal("start")
                .executes(ctx -> executeStart(ctx, null))
                .then(Commands.argument("name", StringArgumentType.greedyString())
                    .executes(ctx -> executeStart(ctx, StringArgumentType.getString(ctx, "name")))))
            .then(Commands.literal("stop")
                .executes(EventCommand::executeStop))
        );
    }

    /**
     * Without a name the compass keeps the last event name. The dimension is stored as its path,
     * the form the compass compares against.
     */
    private static int executeSetEvent(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        BlockPos pos = player.blockPosition();
        EventCompassItem.setEventLocation(pos, player.level().dimension().location().getPath(), name);
        String eventName = EventCompassItem.getEventName();
        ctx.getSource().sendSuccess(() -> Component.literal("§a[Hero Attack] §fEvent §b" + eventName + " §fgesetzt bei §e["
                + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + "]§f. Alle Event-Kompasse zeigen jetzt dorthin."), true);
        return 1;
    }

    /**
     * Without a name DungeonWaveEventManager uses its default name. It announces the start to
     * everyone itself.
     */
    private static int executeStart(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        DungeonWaveEventManager.startEvent(player.serverLevel(), player.blockPosition(), name);
        return 1;
    }

    private static int executeStop(CommandContext<CommandSourceStack> ctx) {
        if (!DungeonWaveEventManager.stopEvent(true)) {
            ctx.getSource().sendFailure(Component.literal("§c[Hero Attack] Es läuft kein Event."));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal("§a[Hero Attack] §fEvent gestoppt."), true);
        return 1;
    }
}
