/*
 * Registers /antixray for permission level 2, with subcommands that read or change the shared
 * AntiXrayConfig instance. Each setter follows the same order: fetch the config with get(), change
 * one field, persist it with save(), then confirm to the sender. status only reads fields, and
 * reload calls load() before reading anything back.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.xray.AntiXrayConfig;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * /antixray — Befehl für die Anti-XRay Konfiguration.
 */
public class AntiXrayCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("antixray")
            .requires(src -> src.hasPermission(2))

            // /antixray status
            .then(Commands.literal("status")
                .executes(AntiXrayCommand::executeStatus))

            // /antixray enable
            .then(Commands.literal("enable")
                .executes(ctx -> executeToggle(ctx, true)))

            // /antixray disable
            .then(Commands.literal("disable")
                .executes(ctx -> executeToggle(ctx, false)))

            // /antixray mode <1|2>
            .then(Commands.literal("mode")
                .then(Commands.argument("mode", IntegerArgumentType.integer(1, 2))
                    .executes(AntiXrayCommand::executeMode)))

            // /antixray debug <true|false>
            .then(Commands.literal("debug")
                .then(Commands.argument("enabled", BoolArgumentType.bool())
                    .executes(AntiXrayCommand::executeDebug)))

            // /antixray radius <blocks>
            .then(Commands.literal("radius")
                .then(Commands.argument("blocks", IntegerArgumentType.integer(1, 5))
                    .executes(AntiXrayCommand::executeRadius)))

            // /antixray reload
            .then(Commands.literal("reload")
                .executes(AntiXrayCommand::executeReload))
        );
    }

    /**
     * Prints one line per config field, to the sender only. Any engineMode other than 1 is
     * labelled Honeypot, and the hidden block list is reported by its size only.
     */
    private static int executeStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        AntiXrayConfig cfg = AntiXrayConfig.get();

        source.sendSuccess(() -> Component.literal("§6§l=== GrimForge Anti-XRay Status ==="), false);
        source.sendSuccess(() -> Component.literal("§7Aktiv: " + (cfg.enabled ? "§a✓ Ja" : "§c✗ Nein")), false);
        source.sendSuccess(() -> Component.literal("§7Modus: §e" + cfg.engineMode + " §7(" + (cfg.engineMode == 1 ? "Obfuscation" : "Honeypot") + ")"), false);
        source.sendSuccess(() -> Component.literal("§7Update-Radius: §e" + cfg.updateRadius + " Blöcke"), false);
        source.sendSuccess(() -> Component.literal("§7Max Höhe: §e" + cfg.maxBlockHeight), false);
        source.sendSuccess(() -> Component.literal("§7Lava verdeckt: " + (cfg.lavaObscures ? "§aJa" : "§cNein")), false);
        source.sendSuccess(() -> Component.literal("§7Debug-Logging: " + (cfg.debugLogging ? "§aAktiv" : "§7Aus")), false);
        source.sendSuccess(() -> Component.literal("§7Versteckte Blöcke: §e" + cfg.hiddenBlocks.size()), false);
        return 1;
    }

    /**
     * Serves both enable and disable, which pass true or false. The change is saved at once, and
     * the rejoin hint is sent only when enabling.
     */
    private static int executeToggle(CommandContext<CommandSourceStack> ctx, boolean enable) {
        AntiXrayConfig cfg = AntiXrayConfig.get();
        cfg.enabled = enable;
        AntiXrayConfig.save();
        // Passing true also relays this feedback to other operators, while the detail lines that
        // use false go to the sender only.
        ctx.getSource().sendSuccess(() -> Component.literal("§a[GrimForge] Anti-XRay " + (enable ? "§aaktiviert" : "§cdeaktiviert") + "§a!"), true);
        if (enable) {
            ctx.getSource().sendSuccess(() -> Component.literal("§7Spieler müssen §erejoinen§7, damit Anti-XRay für sie aktiv wird!"), false);
        }
        return 1;
    }

    private static int executeMode(CommandContext<CommandSourceStack> ctx) {
        int mode = IntegerArgumentType.getInteger(ctx, "mode");
        AntiXrayConfig cfg = AntiXrayConfig.get();
        cfg.engineMode = mode;
        AntiXrayConfig.save();
        // Any mode other than 1 is named Honeypot, matching executeStatus; the argument range
        // limits this to mode 2.
        String modeName = mode == 1 ? "Obfuscation (versteckt Erze)" : "Honeypot (Fake-Erz Fallen)";
        ctx.getSource().sendSuccess(() -> Component.literal("§a[GrimForge] Anti-XRay Modus auf §e" + mode + " §7(" + modeName + ") §agesetzt!"), true);
        return 1;
    }

    private static int executeDebug(CommandContext<CommandSourceStack> ctx) {
        boolean debug = BoolArgumentType.getBool(ctx, "enabled");
        AntiXrayConfig cfg = AntiXrayConfig.get();
        // Only debugLogging changes; enabled and engineMode keep their values.
        cfg.debugLogging = debug;
        AntiXrayConfig.save();
        ctx.getSource().sendSuccess(() -> Component.literal("§a[GrimForge] Debug-Logging " + (debug ? "§aaktiviert" : "§cdeaktiviert") + "§a!"), true);
        if (debug) {
            ctx.getSource().sendSuccess(() -> Component.literal("§7Du wirst jetzt detaillierte Logs für jeden obfuscierten Chunk sehen."), false);
        }
        return 1;
    }

    private static int executeRadius(CommandContext<CommandSourceStack> ctx) {
        int radius = IntegerArgumentType.getInteger(ctx, "blocks");
        AntiXrayConfig cfg = AntiXrayConfig.get();
        // The value is stored as given, so /antixray radius 3 sets updateRadius to 3. The
        // follow-up line describes this as the radius in blocks around a mined block within which
        // ores are revealed.
        cfg.updateRadius = radius;
        AntiXrayConfig.save();
        ctx.getSource().sendSuccess(() -> Component.literal("§a[GrimForge] Update-Radius auf §e" + radius + " Blöcke §agesetzt!"), true);
        ctx.getSource().sendSuccess(() -> Component.literal("§7Erze werden in einem " + radius + "-Block-Radius aufgedeckt, wenn daneben abgebaut wird."), false);
        return 1;
    }

    private static int executeReload(CommandContext<CommandSourceStack> ctx) {
        // load() runs first and cfg is fetched only afterwards, so the status line reads the
        // config as it stands after reloading. Nothing is saved here.
        AntiXrayConfig.load();
        ctx.getSource().sendSuccess(() -> Component.literal("§a[GrimForge] Anti-XRay Konfiguration neu geladen!"), true);
        AntiXrayConfig cfg = AntiXrayConfig.get();
        ctx.getSource().sendSuccess(() -> Component.literal("§7Status: " + (cfg.enabled ? "§aAktiv" : "§cInaktiv") + " §7| Modus: §e" + cfg.engineMode), false);
        return 1;
    }
}
