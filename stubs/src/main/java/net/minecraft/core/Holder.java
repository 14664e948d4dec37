// Stand-in for Minecraft's Holder: only what this project calls; a plain reference to a registered value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    default T get() { return value(); }

    static <T> Holder<T> direct(T value) { return new Reference<>(value); }

    /** A holder bound to its value. */
    class Reference<T> implements Holder<T> {
        private final T value;
        public Reference(T value) { this.value = value; }
        @Override public T value() { return value; }
        @Override public String toString() { return "Reference{" + value + "}"; }
    }
}
