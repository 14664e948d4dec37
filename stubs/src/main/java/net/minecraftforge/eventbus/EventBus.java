// Stand-in for Forge's event bus implementation: listeners by event class, priority order, cancel handling.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Listeners are kept sorted by priority, then by registration order. A listener receives an event
 * when the event is an instance of its event type (so listeners for a superclass get subclasses).
 *
 * addListener(Consumer) without a type: the lambda's generic parameter cannot be read back
 * (method references compile to hidden classes whose accept(Object) is erased). So the bus tries
 * the consumer: the lambda's accept does a checkcast to its real parameter type before calling
 * the target. A ClassCastException whose first visible frame is our own call site (lambda proxy
 * frames are hidden or named $$Lambda) came from that cast, i.e. the listener does not take this
 * event type; one thrown inside the listener's body has the body's frames on top and is rethrown.
 * The answer is cached per listener and event class, since it never changes.
 */
public class EventBus implements IEventBus {
    private static final AtomicLong SEQ = new AtomicLong();

    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;            // null = unknown (untyped consumer)
        final Consumer<Event> call;
        final Object owner;
        final long seq = SEQ.incrementAndGet();
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call, Object owner) {
            this.priority = priority; this.receiveCanceled = receiveCanceled; this.type = type; this.call = call; this.owner = owner;
        }
    }

    /** Replaced as a whole on every change, so a post in progress keeps its own snapshot. */
    private volatile List<Listener> listeners = List.of();
    private static final Comparator<Listener> ORDER =
            Comparator.<Listener>comparingInt(l -> l.priority.ordinal()).thenComparingLong(l -> l.seq);

    private synchronized void add(Listener l) {
        List<Listener> copy = new ArrayList<>(listeners);
        copy.add(l);
        copy.sort(ORDER);
        listeners = List.copyOf(copy);
    }

    @Override
    public void register(Object target) {
        // Registering the same target twice adds its listeners twice in this stub; Forge's bus
        // ignores the repeat.
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event");
                if (!seen.add(m.getName() + m.getParameterTypes()[0].getName())) continue; // overridden
                boolean isStatic = Modifier.isStatic(m.getModifiers());
                if (isStatic != isClass) continue;
                m.setAccessible(true);
                Object instance = isClass ? null : target;
                add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], e -> invoke(m, instance, e), target));
            }
        }
    }

    private static void invoke(Method m, Object instance, Event e) {
        try {
            m.invoke(instance, e);
        } catch (InvocationTargetException ex) {
            throw sneaky(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> RuntimeException sneaky(Throwable t) throws X {
        throw (X) t;
    }

    @Override
    public synchronized void unregister(Object target) {
        List<Listener> copy = new ArrayList<>(listeners);
        copy.removeIf(l -> l.owner == target);
        listeners = List.copyOf(copy);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        // Forge reads the event type from the consumer here and fails at once if it cannot. This
        // stub only learns the type when events are posted.
        add(new Listener(priority, false, null, (Consumer<Event>) consumer, consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, (Consumer<Event>) consumer, consumer));
    }

    @Override
    public boolean post(Event event) {
        // Exceptions from listeners go straight out in this stub. Forge first passes them to the
        // bus's exception handler and then rethrows.
        for (Listener l : listeners) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null) {
                if (l.type.isInstance(event)) l.call.accept(event);
                continue;
            }
            Boolean known = l.accepts.get(event.getClass());
            if (Boolean.FALSE.equals(known)) continue;
            if (Boolean.TRUE.equals(known)) { l.call.accept(event); continue; }
            try {
                callUntyped(l, event);
                l.accepts.put(event.getClass(), Boolean.TRUE);
            } catch (ClassCastException ex) {
                if (!thrownByLambdaCast(ex, l.call.getClass())) { l.accepts.put(event.getClass(), Boolean.TRUE); throw ex; }
                l.accepts.put(event.getClass(), Boolean.FALSE);
            }
        }
        return event.isCanceled();
    }

    private static void callUntyped(Listener l, Event event) {
        l.call.accept(event);
    }

    private static boolean thrownByLambdaCast(ClassCastException ex, Class<?> consumerClass) {
        StackTraceElement[] trace = ex.getStackTrace();
        if (trace.length == 0) return true; // a JVM fast-throw without trace: only the hot lambda cast can be that
        for (int i = 0; i < trace.length; i++) {
            StackTraceElement el = trace[i];
            if (el.getClassName().contains("$$Lambda")) continue;
            // a named Consumer class: the cast sits in its compiler-made bridge accept(Object)
            if (i == 0 && el.getClassName().equals(consumerClass.getName()) && el.getMethodName().equals("accept")) continue;
            return el.getClassName().equals(EventBus.class.getName()) && el.getMethodName().equals("callUntyped");
        }
        return false;
    }
}
