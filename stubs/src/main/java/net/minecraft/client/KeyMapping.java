// Stand-in for Minecraft's KeyMapping: a named key binding; presses are counted as clicks and consumed by code.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private final String category;
    private int clickCount;

    /**
     * Unlike Minecraft, constructing a mapping registers it nowhere; only mappings in a passed
     * list get clicks.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = InputConstants.getKey(type, keyCode);
        this.key = defaultKey;
        this.category = category;
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public void setKey(InputConstants.Key key) { this.key = key; }

    /** True once per click that was not consumed yet. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A press of the bound key: counted as one click (it is released again right after). */
    public void click() {
        clickCount++;
    }

    /** Every mapping of the given (registered) list bound to this key code gets one click; returns them. */
    public static List<KeyMapping> click(List<KeyMapping> mappings, InputConstants.Key key) {
        List<KeyMapping> hit = new ArrayList<>();
        for (KeyMapping m : mappings) {
            if (m.key.equals(key)) {
                m.click();
                hit.add(m);
            }
        }
        return hit;
    }

    @Override public String toString() { return name; }
}
