package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.config.GrimConfig;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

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
                .then(text("serverName", StringArgumentType.greedyString(), v -> GrimConfig.get().setServerName(v)))
                // 0 or less turns the per-chunk limit off.
                .then(number("maxMobsPerChunk", 0, "", v -> GrimConfig.get().setMaxMobsPerChunk(v)))
                // Percentages; the getters read 0 or less as 100, so the minimum is 1.
                .then(number("friendlySpawnMultiplier", 1, "%", v -> GrimConfig.get().setFriendlySpawnMultiplier(v)))
                .then(number("creatureSpawnMultiplier", 1, "%", v -> GrimConfig.get().setCreatureSpawnMultiplier(v)))
                .then(number("maxClanMembers", 1, "", v -> GrimConfig.get().setMaxClanMembers(v)))
                .then(text("requiredModVersion", StringArgumentType.word(), v -> GrimConfig.get().setRequiredModVersion(v)))
                // Greedy, because a URL contains characters a single word does not allow.
                .then(text("modDownloadUrl", StringArgumentType.greedyString(), v -> GrimConfig.get().setModDownloadUrl(v))))
        );
    }

    /**
     * `set <key in lower case> <number>`; the setter runs on the config instance current at the
     * time of the command, so a reload in between is respected.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> number(String key, int min, String unit, IntConsumer setter) {
        return Commands.literal(key.toLowerCase(Locale.ROOT))
            .then(Commands.argument("value", IntegerArgumentType.integer(min))
                .executes(ctx -> {
                    int v = IntegerArgumentType.getInteger(ctx, "value");
                    setter.accept(v);
                    return confirm(ctx, key, v + unit);
                }));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> text(String key, StringArgumentType type, Consumer<String> setter) {
        return Commands.literal(key.toLowerCase(Locale.ROOT))
            .then(Commands.argument("value", type)
                .executes(ctx -> {
                    String v = StringArgumentType.getString(ctx, "value");
                    setter.accept(v);
                    return confirm(ctx, key, v);
                }));
    }

    private static int executeReload(CommandContext<CommandSourceStack> ctx) {
        if (!GrimConfig.reload()) {
            ctx.getSource().sendFailure(Component.literal("§c[GrimForge] grimforge.json ist fehlerhaft und liegt nun als grimforge.json.broken bereit; Standardwerte aktiv."));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal("§a[GrimForge] §fKonfiguration neu geladen."), true);
        return 1;
    }

    private static int confirm(CommandContext<CommandSourceStack> ctx, String key, String value) {
        ctx.getSource().sendSuccess(() -> Component.literal("§a[GrimForge] §f" + key + " §7= §e" + value + " §7(gespeichert)"), true);
        return 1;
    }
}
