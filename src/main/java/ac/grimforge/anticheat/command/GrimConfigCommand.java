package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.config.GrimConfig;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * /grimconfig reload rereads grimforge.json; /grimconfig set <key> <value> changes the config
 * values that no other command sets. Each setter saves the file at once. Level-4 operators only.
 */
public class GrimConfigCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("grimconfig")
            .requires(src -> src.hasPermission(4)) // Nur für Admins (OP Level 4)
            .then(Commands.literal("reload")
                .executes(GrimConfigCommand::executeReload))
            .then(Commands.literal("set")
                .then(Commands.literal("servername")
                    .then(Commands.argument("value", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            String v = StringArgumentType.getString(ctx, "value");
                            GrimConfig.get().setServerName(v);
                            return confirm(ctx, "serverName", v);
                        })))
                // 0 or less turns the per-chunk limit off.
                .then(Commands.literal("maxmobsperchunk")
                    .then(Commands.argument("value", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            int v = IntegerArgumentType.getInteger(ctx, "value");
                            GrimConfig.get().setMaxMobsPerChunk(v);
                            return confirm(ctx, "maxMobsPerChunk", String.valueOf(v));
                        })))
                // Percentages; the getters read 0 or less as 100, so the minimum is 1.
                .then(Commands.literal("friendlyspawnmultiplier")
                    .then(Commands.argument("value", IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            int v = IntegerArgumentType.getInteger(ctx, "value");
                            GrimConfig.get().setFriendlySpawnMultiplier(v);
                            return confirm(ctx, "friendlySpawnMultiplier", v + "%");
                        })))
                .then(Commands.literal("creaturespawnmultiplier")
                    .then(Commands.argument("value", IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            int v = IntegerArgumentType.getInteger(ctx, "value");
                            GrimConfig.get().setCreatureSpawnMultiplier(v);
                            return confirm(ctx, "creatureSpawnMultiplier", v + "%");
                        })))
                .then(Commands.literal("maxclanmembers")
                    .then(Commands.argument("value", IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            int v = IntegerArgumentType.getInteger(ctx, "value");
                            GrimConfig.get().setMaxClanMembers(v);
                            return confirm(ctx, "maxClanMembers", String.valueOf(v));
                        })))
                .then(Commands.literal("requiredmodversion")
                    .then(Commands.argument("value", StringArgumentType.word())
                        .executes(ctx -> {
                            String v = StringArgumentType.getString(ctx, "value");
                            GrimConfig.get().setRequiredModVersion(v);
                            return confirm(ctx, "requiredModVersion", v);
                        })))
                // Greedy, because a URL contains characters a single word does not allow.
                .then(Commands.literal("moddownloadurl")
                    .then(Commands.argument("value", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            String v = StringArgumentType.getString(ctx, "value");
                            GrimConfig.get().setModDownloadUrl(v);
                            return confirm(ctx, "modDownloadUrl", v);
                        }))))
        );
    }

    private static int executeReload(CommandContext<CommandSourceStack> ctx) {
        GrimConfig.reload();
        ctx.getSource().sendSuccess(() -> Component.literal("§a[GrimForge] §fKonfiguration neu geladen."), true);
        return 1;
    }

    private static int confirm(CommandContext<CommandSourceStack> ctx, String key, String value) {
        ctx.getSource().sendSuccess(() -> Component.literal("§a[GrimForge] §f" + key + " §7= §e" + value + " §7(gespeichert)"), true);
        return 1;
    }
}
