// Stand-in for Forge's DeferredRegister: collects entries and registers them when RegisterEvent is posted on its bus.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    /** Registers attached to a bus, so one RegisterEvent fills them all in registry order (blocks before items). */
    private static final List<DeferredRegister<?>> ATTACHED = new ArrayList<>();

    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private IEventBus bus;
    private boolean filled;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(ForgeRegistries.byKey(key), modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (filled) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        ResourceLocation id = new ResourceLocation(modid, name);
        RegistryObject<I> obj = new RegistryObject<>(id);
        for (RegistryObject<T> existing : entries.keySet()) {
            if (existing.getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + name);
        }
        entries.put((RegistryObject<T>) obj, supplier);
        return obj;
    }

    public void register(IEventBus bus) {
        if (this.bus != null) throw new IllegalStateException("DeferredRegister for " + registry.getRegistryName() + " already registered to a bus");
        this.bus = bus;
        synchronized (ATTACHED) { ATTACHED.add(this); }
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::onRegister);
    }

    /**
     * Forge posts one RegisterEvent per registry and each register fills only its own. Here the
     * first listener to get the event fills every unfilled register on this bus in
     * ForgeRegistries.order, and the later listeners find them already filled.
     */
    private void onRegister(RegisterEvent event) {
        List<DeferredRegister<?>> todo;
        synchronized (ATTACHED) {
            todo = new ArrayList<>();
            for (DeferredRegister<?> d : ATTACHED) if (d.bus == bus && !d.filled) todo.add(d);
        }
        todo.sort(Comparator.comparingInt(d -> ForgeRegistries.order(d.registry)));
        for (DeferredRegister<?> d : todo) d.fill();
    }

    private void fill() {
        if (filled) return;
        filled = true;
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            registry.register(e.getKey().getId(), value);
            e.getKey().bind(value);
        }
    }

    public Collection<RegistryObject<T>> getEntries() { return Collections.unmodifiableSet(entries.keySet()); }
    public String getNamespace() { return modid; }
}
