package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.helden.LivesManager;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * /unban <player> lifts a server ban, such as the one LivesManager adds at 0 lives, and sets the
 * player's lives back to the maximum so the next join does not ban again. Level-4 operators only,
 * like the lives commands.
 */
public class UnbanCommand {

    /**
     * Suggests the names on the server's ban list.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_BANNED = (ctx, builder) ->
            SharedSuggestionProvider.suggest(Arrays.asList(ctx.getSource().getServer().getPlayerList().getBans().getUserList()), builder);

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("unban")
            .requires(src -> src.hasPermission(4)) // Nur für Admins (OP Level 4)
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests(SUGGEST_BANNED)
                .executes(ctx -> executeUnban(ctx, StringArgumentType.getString(ctx, "player"))))
        );
    }

    /**
     * The profile comes from the online player or else from the server's profile cache, which
     * holds every player who has joined. LivesManager keeps no readable offline value, so the
     * lives are always set to MAX_LIVES, as /revive does.
     */
    private static int executeUnban(CommandContext<CommandSourceStack> ctx, String targetName) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.getServer();

        ServerPlayer onlineTarget = server.getPlayerList().getPlayerByName(targetName);
        GameProfile profile = null;
        if (onlineTarget != null) {
            profile = onlineTarget.getGameProfile();
        } else {
            Optional<GameProfile> cached = server.getProfileCache().get(targetName);
            if (cached.isPresent()) profile = cached.get();
        }
        if (profile == null) {
            source.sendFailure(Component.literal("§c[Unban] Spieler '" + targetName + "' wurde nicht gefunden!"));
            return 0;
        }

        boolean wasBanned = server.getPlayerList().getBans().isBanned(profile);
        server.getPlayerList().getBans().remove(profile);

        if (onlineTarget != null) {
            LivesManager.setLives(onlineTarget, LivesManager.MAX_LIVES);
        } else {
            LivesManager.setOfflineLives(profile.getId(), profile.getName(), LivesManager.MAX_LIVES);
        }

        String name = profile.getName();
        String lives = LivesManager.MAX_LIVES + "/" + LivesManager.MAX_LIVES;
        source.sendSuccess(() -> Component.literal(wasBanned
                ? "§a[Unban] §e" + name + " §fwurde entbannt und hat wieder §b" + lives + " Leben§f."
                : "§e[Unban] §e" + name + " §fwar nicht gebannt. Leben auf §b" + lives + " §fgesetzt."), true);
        DiscordWebhook.sendLivesLog(source.getTextName(), name, "/unban",
                (wasBanned ? "Spieler entbannt, " : "") + "Leben auf " + lives + " gesetzt", LivesManager.MAX_LIVES);
        return 1;
    }
}
