// Stand-in for Minecraft's PalettedContainer: only what this project calls; 16x16x16 values in a plain array
// (the storage the chunk section and the level both read and write). The array is made on the first write,
// so untouched sections cost nothing.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Predicate;

/**
 * Unlike Minecraft, there is no palette and no guard against writes from several threads.
 */
public class PalettedContainer<T> {
    private final T fill;
    private Object[] data;

    public PalettedContainer(T fill) { this.fill = fill; }

    private static int index(int x, int y, int z) { return ((y & 15) << 8) | ((z & 15) << 4) | (x & 15); }

    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) { return data == null ? fill : (T) data[index(x, y, z)]; }
    public void set(int x, int y, int z, T value) { getAndSet(x, y, z, value); }
    public PalettedContainer<T> copy() {
        PalettedContainer<T> copy = new PalettedContainer<>(fill);
        if (data != null) copy.data = data.clone();
        return copy;
    }
    /** Sets and returns the old value. */
    @SuppressWarnings("unchecked")
    public T getAndSet(int x, int y, int z, T value) {
        if (data == null) {
            if (value == fill) return fill;
            data = new Object[4096];
            Arrays.fill(data, fill);
        }
        int i = index(x, y, z);
        T old = (T) data[i];
        data[i] = value;
        return old;
    }
    @SuppressWarnings("unchecked")
    public boolean maybeHas(Predicate<T> p) {
        if (data == null) return p.test(fill);
        for (Object o : data) if (p.test((T) o)) return true;
        return false;
    }
}
