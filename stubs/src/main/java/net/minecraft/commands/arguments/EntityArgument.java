// Stand-in for Minecraft's EntityArgument (player forms only): reads a player name, UUID, @s, @p or @a; the
// player is looked up among the server's online players when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    private EntityArgument(boolean single) { this.single = single; }

    public static EntityArgument player() { return new EntityArgument(true); }

    public static EntityArgument players() { return new EntityArgument(false); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Only @s, @p and @a are read, with no bracketed selector arguments, while Minecraft's
            // parser also accepts @r and arguments in square brackets.
            char c = reader.canRead() ? reader.read() : ' ';
            EntitySelector selector = switch (c) {
                case 's' -> new EntitySelector(EntitySelector.Kind.SELF, null);
                case 'p' -> new EntitySelector(EntitySelector.Kind.NEAREST, null);
                case 'a' -> new EntitySelector(EntitySelector.Kind.ALL, null);
                case 'e' -> {
                    reader.setCursor(start);
                    throw reader.error("Only players may be affected by this command, but the provided selector includes entities");
                }
                default -> {
                    reader.setCursor(start);
                    throw reader.error("Unknown selector type '@" + c + "'");
                }
            };
            if (single && selector.includesMany()) {
                reader.setCursor(start);
                throw reader.error("Only one player is allowed, but the provided selector allows more than one");
            }
            return selector;
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw reader.error("Invalid name or UUID");
        return new EntitySelector(EntitySelector.Kind.NAME, name);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> candidates = new ArrayList<>();
        if (context.getSource() instanceof CommandSourceStack source && source.getServer() != null) {
            for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) candidates.add(p.getGameProfile().getName());
        }
        // Minecraft's own suggestions also offer @r, which this stub leaves out.
        candidates.add("@s");
        candidates.add("@p");
        if (!single) candidates.add("@a");
        return SharedSuggestionProvider.suggest(candidates, builder);
    }
}
