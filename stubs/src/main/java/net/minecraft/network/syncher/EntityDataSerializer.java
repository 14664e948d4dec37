// Stand-in for Minecraft's EntityDataSerializer: only what this project calls; the value type of a synced entity field.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    T copy(T value);

    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }

    static <T> EntityDataSerializer<T> simple() { return v -> v; }
}
