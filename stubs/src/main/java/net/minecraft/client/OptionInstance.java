// Stand-in for Minecraft's OptionInstance: one client option value (what is set is read back).
package net.minecraft.client;

import java.util.Objects;

public final class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initialValue) {
        this.key = key;
        this.value = Objects.requireNonNull(initialValue);
    }

    public T get() { return value; }

    /**
     * Stores any non-null value with no range check or change callback, unlike Minecraft, which
     * rejects values outside the option's range.
     */
    public void set(T value) { this.value = Objects.requireNonNull(value); }

    public String getKey() { return key; }

    @Override public String toString() { return key + "=" + value; }
}
