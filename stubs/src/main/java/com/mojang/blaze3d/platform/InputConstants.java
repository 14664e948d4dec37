// Stand-in for blaze3d's InputConstants: input types and keys (GLFW key codes from lwjgl-glfw).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }

    public static final int UNKNOWN_KEY = -1;

    /** One physical key or button. */
    public record Key(Type type, int value) {
        public Type getType() { return type; }
        public int getValue() { return value; }
    }

    public static Key getKey(Type type, int value) { return new Key(type, value); }
}
