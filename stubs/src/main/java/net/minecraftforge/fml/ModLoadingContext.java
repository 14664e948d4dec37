// Stand-in for Forge's ModLoadingContext: the mod being loaded and its registered extension points.
package net.minecraftforge.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    /**
     * One map for the whole process here; Forge keeps extension points on the active mod's
     * container.
     */
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();
    private String activeModId = "minecraft";

    public static ModLoadingContext get() { return INSTANCE; }

    public <T extends Record> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    @SuppressWarnings("unchecked")
    public <T extends Record> Optional<T> getExtensionPoint(Class<? extends IExtensionPoint<T>> point) {
        Supplier<?> s = extensionPoints.get(point);
        return s == null ? Optional.empty() : Optional.of((T) s.get());
    }

    public String getActiveNamespace() { return activeModId; }

    /** Host hook: the mod now being constructed. */
    public void setActiveModId(String modId) { this.activeModId = modId; }
}
