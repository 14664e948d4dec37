// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it, mirroring the server's player of the same UUID.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected final ServerPlayer source;

    protected AbstractClientPlayer(ServerPlayer source) {
        // Built from a server player; Minecraft uses a client level.
        super(source.level(), source.blockPosition(), source.getYRot(), source.getGameProfile());
        this.source = source;
    }

    /** The integrated server's player this client-side copy mirrors (same process). */
    public ServerPlayer serverPlayer() { return source; }

    /** Takes over what the server last sent: level, position, rotation. */
    public void syncFromServer() {
        if (level() != source.level()) setLevel(source.level());
        moveTo(source.getX(), source.getY(), source.getZ(), source.getYRot(), source.getXRot());
    }

    /** Skin model name: "default" (wide arms); this stand-in has no skins. */
    public String getModelName() { return "default"; }
}
