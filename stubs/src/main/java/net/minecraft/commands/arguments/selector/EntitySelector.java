// Stand-in for Minecraft's EntitySelector: a parsed player name, UUID or @s/@p/@a, resolved against the
// server's online players when the command runs.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    public enum Kind { NAME, SELF, NEAREST, ALL }

    private final Kind kind;
    private final String name;

    public EntitySelector(Kind kind, String name) { this.kind = kind; this.name = name; }

    public Kind getKind() { return kind; }
    public boolean includesMany() { return kind == Kind.ALL; }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = source.getServer() == null ? List.of() : source.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> found = new ArrayList<>();
        switch (kind) {
            case ALL -> found.addAll(online);
            case SELF -> { if (source.getPlayer() != null) found.add(source.getPlayer()); }
            // Minecraft's own @p sorts candidates by distance from the command source's position.
            // It does not measure from the world origin, so a selector run by a non-player source
            // at a given spot can pick a different player here than in the game.
            case NEAREST -> {
                // The executing player is its own nearest; otherwise the one nearest to the world origin.
                if (source.getPlayer() != null) found.add(source.getPlayer());
                else online.stream().min(Comparator.comparingDouble(EntitySelector::distSqFromOrigin)).ifPresent(found::add);
            }
            case NAME -> {
                UUID uuid = parseUuid(name);
                for (ServerPlayer p : online) {
                    if (uuid != null ? uuid.equals(p.getUUID()) : p.getGameProfile().getName().equalsIgnoreCase(name)) {
                        found.add(p);
                        break;
                    }
                }
            }
        }
        return found;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        if (found.size() > 1) throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
        return found.get(0);
    }

    private static double distSqFromOrigin(Entity e) {
        return e.getX() * e.getX() + e.getY() * e.getY() + e.getZ() * e.getZ();
    }

    private static UUID parseUuid(String s) {
        if (s.length() != 36) return null;
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() { return kind == Kind.NAME ? name : kind.name(); }
}
