// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the server console), its
// permission and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    @Nullable private final Entity entity;
    private final int permissionLevel;
    private final String textName;
    private final Consumer<Component> output;

    /** A source in general: output receives every message sent to it (success and failure). */
    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity, int permissionLevel, String textName,
                              Consumer<Component> output) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.output = output;
    }

    /** The server console: permission level 4, named "Server"; each message is printed to stdout as prefix + text. */
    public static CommandSourceStack console(MinecraftServer server, String prefix) {
        return new CommandSourceStack(server, null, 4, "Server", c -> System.out.println(prefix + c.getString()));
    }

    /** A player's source: messages go to the player's chat; permission is the player's own (op level). */
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        return new CommandSourceStack(player.getServer(), player, 0, player.getGameProfile().getName(), player::sendSystemMessage);
    }

    /** A player source asks the player for its (current) op level; any other source uses its fixed level. */
    public boolean hasPermission(int level) {
        // Asks the player on each call; Minecraft's source keeps the level fixed when it is
        // created.
        if (entity instanceof ServerPlayer player) return player.hasPermissions(level);
        return permissionLevel >= level;
    }

    @Nullable public Entity getEntity() { return entity; }

    @Nullable public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public MinecraftServer getServer() { return server; }

    public String getTextName() { return textName; }

    /** allowLogging (telling other operators) is not modelled: the message goes to this source only. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        // No red style is added, unlike Minecraft, which sends failures in red.
        output.accept(message);
    }
}
