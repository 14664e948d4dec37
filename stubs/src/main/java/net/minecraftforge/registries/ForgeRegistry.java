// Stand-in for Forge's ForgeRegistry: an IForgeRegistry that hands on to one vanilla Registry (BuiltInRegistries).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Registry<V> vanilla;

    public ForgeRegistry(Registry<V> vanilla) { this.vanilla = vanilla; }

    public Registry<V> vanilla() { return vanilla; }

    @Override
    @SuppressWarnings("unchecked")
    public ResourceKey<Registry<V>> getRegistryKey() { return (ResourceKey<Registry<V>>) (ResourceKey<?>) vanilla.key(); }
    @Override public ResourceLocation getRegistryName() { return vanilla.key().location(); }

    @Override
    public void register(ResourceLocation key, V value) {
        if (vanilla.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + getRegistryName());
        vanilla.register(key, value);
    }

    @Override public void register(String key, V value) { register(new ResourceLocation(key), value); }
    @Override public boolean containsKey(ResourceLocation key) { return vanilla.containsKey(key); }
    @Override public boolean containsValue(V value) { return vanilla.getKey(value) != null; }
    /**
     * A missing key gives null here. Forge's block and item registries give their default entry,
     * air, instead.
     */
    @Override public V getValue(ResourceLocation key) { return vanilla.containsKey(key) ? vanilla.get(key) : null; }
    @Override public ResourceLocation getKey(V value) { return vanilla.getKey(value); }
    @Override public Set<ResourceLocation> getKeys() { return vanilla.keySet(); }

    @Override
    public Collection<V> getValues() {
        Collection<V> out = new ArrayList<>();
        for (V v : vanilla) out.add(v);
        return out;
    }

    @Override public boolean isEmpty() { return vanilla.keySet().isEmpty(); }
    @Override public Iterator<V> iterator() { return vanilla.iterator(); }
}
