// Stand-in for Forge's ClientPlayerNetworkEvent: only what this project uses; LoggingIn is posted on the forge bus
// when the client has joined a server on a new connection.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {}
}
