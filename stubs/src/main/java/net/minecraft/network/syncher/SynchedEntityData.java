// Stand-in for Minecraft's SynchedEntityData: only what this project calls; an entity's id -> value table,
// remembering which values differ from their defaults.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();

    /** Gives the next free id for the class (ids continue after the superclass's). */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_POOL.containsKey(clazz)) {
            id = ID_POOL.get(clazz) + 1;
        } else {
            int parent = -1;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass())
                if (ID_POOL.containsKey(c)) { parent = ID_POOL.get(c); break; }
            id = parent + 1;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ID_POOL.put(clazz, id);
        return serializer.createAccessor(id);
    }

    private static final class Item<T> {
        final EntityDataAccessor<T> accessor;
        final T initial;
        T value;
        Item(EntityDataAccessor<T> accessor, T initial) { this.accessor = accessor; this.initial = initial; this.value = initial; }
    }

    private final Object entity;
    private final Map<Integer, Item<?>> items = new TreeMap<>();

    public SynchedEntityData(Object entity) { this.entity = entity; }

    public <T> void define(EntityDataAccessor<T> accessor, T value) {
        if (items.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
        items.put(accessor.id(), new Item<>(accessor, value));
    }

    public boolean hasItem(EntityDataAccessor<?> accessor) { return items.containsKey(accessor.id()); }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        Item<?> item = items.get(accessor.id());
        if (item == null) throw new NullPointerException("Unknown data id " + accessor.id() + " for " + entity);
        return (T) item.value;
    }

    @SuppressWarnings("unchecked")
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        Item<T> item = (Item<T>) items.get(accessor.id());
        if (item == null) throw new NullPointerException("Unknown data id " + accessor.id() + " for " + entity);
        // The value is only stored; Minecraft's set also skips equal values, marks the item dirty
        // and tells the entity of the change, none of which happens here.
        item.value = value;
    }

    /** The values that differ from their defaults, or null when none do. */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = null;
        for (Item<?> item : items.values()) {
            if (!Objects.equals(item.value, item.initial)) {
                if (out == null) out = new ArrayList<>();
                out.add(valueOf(item));
            }
        }
        return out;
    }

    public List<DataValue<?>> getAllValues() {
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> item : items.values()) out.add(valueOf(item));
        return out;
    }

    private static <T> DataValue<T> valueOf(Item<T> item) { return DataValue.create(item.accessor, item.value); }

    /** One id/value pair as sent in a packet. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        public static <T> DataValue<T> create(EntityDataAccessor<T> accessor, T value) {
            return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value));
        }
    }
}
