// Stand-in for Minecraft's MappedRegistry: a plain ordered registry; an optional bootstrap loads the
// class that fills it (e.g. Items) the first time it is read.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final ResourceLocation defaultId;
    private Runnable bootstrap;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId, Runnable bootstrap) {
        this.key = key; this.defaultId = defaultId; this.bootstrap = bootstrap;
    }
    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null, null); }

    private void boot() {
        Runnable b = bootstrap;
        if (b != null) { bootstrap = null; b.run(); }
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Registering an id that is already present quietly replaces the old value here. Minecraft's
     * MappedRegistry instead throws on a duplicate key, and it also refuses new entries once the
     * registry is frozen; this stub never freezes.
     */
    @Override public synchronized T register(ResourceLocation id, T value) {
        T old = byId.put(id, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, id);
        return value;
    }

    @Override public ResourceLocation getKey(T value) {
        boot();
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    @Override public T get(ResourceLocation id) {
        boot();
        T v = id == null ? null : byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }

    @Override public T get(ResourceKey<T> k) { return k == null ? null : get(k.location()); }

    @Override public Optional<T> getOptional(ResourceLocation id) { boot(); return Optional.ofNullable(byId.get(id)); }

    @Override public boolean containsKey(ResourceLocation id) { boot(); return byId.containsKey(id); }

    @Override public Set<ResourceLocation> keySet() { boot(); return Collections.unmodifiableSet(byId.keySet()); }

    @Override public Iterator<T> iterator() { boot(); return Collections.unmodifiableCollection(byId.values()).iterator(); }

    @Override public String toString() { return "Registry[" + key + "]"; }
}
