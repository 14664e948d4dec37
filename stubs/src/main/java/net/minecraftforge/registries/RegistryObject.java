// Stand-in for Forge's RegistryObject: a handle to a registry entry that is filled when the RegisterEvent is posted.
package net.minecraftforge.registries;

import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    /**
     * This is set only by DeferredRegister.fill, where Forge looks the id up in its registry.
     */
    void bind(T value) { this.value = value; }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }

    public ResourceLocation getId() { return id; }
    public boolean isPresent() { return value != null; }
    public Optional<T> getOptional() { return Optional.ofNullable(value); }

    public T orElseThrow() {
        if (value == null) throw new NoSuchElementException("Registry Object not present: " + id);
        return value;
    }

    @Override public String toString() { return "RegistryObject{" + id + "}"; }
}
