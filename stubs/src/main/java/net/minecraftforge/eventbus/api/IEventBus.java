// Stand-in for Forge's IEventBus: register listener objects/classes and lambdas, post events.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An object: its non-static @SubscribeEvent methods; a Class: its static ones. */
    void register(Object target);

    void unregister(Object target);

    /** Event type taken from the consumer itself (see EventBus for how). */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Sends the event to its listeners; true if it ended up canceled. */
    boolean post(Event event);
}
