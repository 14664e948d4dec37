/*
 * Registers the operator-only /safezone command with the subcommands set, remove, clear and list,
 * and turns each into a call on SafeZoneManager's static zone store. "set" takes the calling
 * player's dimension and rounded position as the zone centre. The remove, clear and set paths
 * change the store, which saves to disk on every change. "list" only reads the zones and prints
 * them.
 */
package ac.grimforge.anticheat.safezone;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds no state; all zone data lives in SafeZoneManager, so register can run on any dispatcher.
 */
public class SafeZoneCommand {

    // Suggestion provider to suggest all defined SafeZone names dynamically
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_ZONES = (ctx, builder) -> {
        // Suggests names in their stored case, while removeSafeZone lowercases its argument, so a
        // suggested "Spawn" still matches the key "spawn".
        return SharedSuggestionProvider.suggest(
            SafeZoneManager.getSafeZones().stream().map(z -> z.name),
            builder
        );
    };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Level 2 is required for the whole tree, so no subcommand is reachable without it.
        dispatcher.register(Commands.literal("safezone")
            .requires(src -> src.hasPermission(2))
            .then(Commands.literal("set")
                .then(Commands.argument("radius", IntegerArgumentType.integer(5, 50000))
                    .executes(ctx -> {
                        // Throws a command syntax error if the source is not a player, such as the
                        // console, because the zone centre comes from the player.
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        int radius = IntegerArgumentType.getInteger(ctx, "radius");
                        // With no name given, the zone is called "spawn"; running it again
                        // replaces the earlier "spawn" zone, because the store keys by lowercased
                        // name.
                        return createSafeZone(ctx.getSource(), player, "spawn", radius);
                    })
                    .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> {
                            // The name argument is a single word, so names contain no spaces.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            int radius = IntegerArgumentType.getInteger(ctx, "radius");
                            String name = StringArgumentType.getString(ctx, "name");
                            return createSafeZone(ctx.getSource(), player, name, radius);
                        })
                    )
                )
            )
            .then(Commands.literal("remove")
                .then(Commands.argument("name", StringArgumentType.word())
                    .suggests(SUGGEST_ZONES)
                    .executes(ctx -> {
                        String name = StringArgumentType.getString(ctx, "name");
                        // Returns false when no zone's lowercased key matches, which leads to the
                        // failure branch and result 0.
                        boolean removed = SafeZoneManager.removeSafeZone(name);
                        if (removed) {
                            // The true flag lets the feedback also go to other operators, as a
                            // change to shared server state.
                            ctx.getSource().sendSuccess(() -> Component.literal("§a[SafeZone] §fDie SafeZone §e" + name + " §fwurde erfolgreich gelöscht!"), true);
                            return 1;
                        } else {
                            ctx.getSource().sendFailure(Component.literal("§c[SafeZone] Keine SafeZone mit dem Namen §e" + name + " §cgefunden!"));
                            return 0;
                        }
                    })
                )
            )
            .then(Commands.literal("clear")
                .executes(ctx -> {
                    // Removes every zone and writes the empty map to disk, with no confirmation
                    // step.
                    SafeZoneManager.clearSafeZones();
                    ctx.getSource().sendSuccess(() -> Component.literal("§a[SafeZone] §fAlle SafeZones wurden gelöscht!"), true);
                    return 1;
                })
            )
            .then(Commands.literal("list")
                .executes(ctx -> {
                    // A live read-only view; zones added during the loop may or may not be
                    // printed.
                    Collection<SafeZoneManager.SafeZone> zones = SafeZoneManager.getSafeZones();
                    if (zones.isEmpty()) {
                        ctx.getSource().sendSuccess(() -> Component.literal("§7[SafeZone] Es sind aktuell keine SafeZones eingerichtet."), false);
                        return 1;
                    }
                    // The header and footer lines wrap the per-zone lines only when at least one
                    // zone exists.
                    ctx.getSource().sendSuccess(() -> Component.literal("§6§l━━━━━━━━━━━━ §e§lSAFEZONES §6§l━━━━━━━━━━━━"), false);
                    for (SafeZoneManager.SafeZone z : zones) {
                        // Prints the stored name case, the horizontal radius and the full centre,
                        // although only X and Z count for containment.
                        ctx.getSource().sendSuccess(() -> Component.literal("§e✦ §a" + z.name + " §7| §bRadius: §e" + z.radius + "m §7| §bMitte: §f[" + z.centerX + ", " + z.centerY + ", " + z.centerZ + "] §7(" + z.dimension + ")"), false);
                    }
                    // Closes the listing after the last zone line.
                    ctx.getSource().sendSuccess(() -> Component.literal("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"), false);
                    return 1;
                })
            )
        );
    }

    /**
     * Always returns 1, since adding a zone has no failure path here.
     */
    private static int createSafeZone(CommandSourceStack source, ServerPlayer player, String name, int radius) {
        // The dimension is stored as its full resource location string, which SafeZone.contains
        // later compares against.
        String dim = player.level().dimension().location().toString();
        // Math.round returns a long that is cast to int and rounds halves upward, so X = -3.5
        // becomes -3 and X = 10.5 becomes 11.
        int x = (int) Math.round(player.getX());
        int y = (int) Math.round(player.getY());
        int z = (int) Math.round(player.getZ());

        // An existing zone with the same lowercased name is overwritten, not rejected.
        SafeZoneManager.SafeZone zone = new SafeZoneManager.SafeZone(name, dim, x, y, z, radius);
        SafeZoneManager.addSafeZone(zone);

        source.sendSuccess(() -> Component.literal("§a§l[SafeZone] §aErfolgreich erstellt! §7Zone §e" + name + " §7mit Radius §b" + radius + " Blöcken §7an Position §f[" + x + ", " + y + ", " + z + "] §7aktiviert."), true);
        return 1;
    }
}
