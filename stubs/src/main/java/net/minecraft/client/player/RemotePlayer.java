// Stand-in for Minecraft's RemotePlayer: another player seen by the local client.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ServerPlayer source) { super(source); }
}
