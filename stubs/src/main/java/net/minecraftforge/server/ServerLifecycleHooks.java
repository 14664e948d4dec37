// Stand-in for Forge's ServerLifecycleHooks: the currently running server (set by the host).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Host hook: set when the server starts, null when it stops. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
