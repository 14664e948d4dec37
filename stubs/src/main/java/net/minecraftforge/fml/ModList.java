// Stand-in for Forge's ModList: the mods loaded in this process (minecraft, forge, the started mod, and a local client's extra mods).
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private record Info(String getModId, String getVersion, String getDisplayName) implements IModInfo {}

    private final List<IModInfo> mods = new CopyOnWriteArrayList<>();

    /**
     * These entries are fixed here; Forge lists the mods actually found at launch.
     */
    private ModList() {
        mods.add(new Info("minecraft", "1.20.1", "Minecraft"));
        mods.add(new Info("forge", "47.0.0", "Forge"));
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) {
        for (IModInfo m : mods) if (m.getModId().equals(modId)) return true;
        return false;
    }

    public List<IModInfo> getMods() { return new ArrayList<>(mods); }

    public int size() { return mods.size(); }

    /** Host hook: a mod is loaded (the @Mod class, or a mod the local client player runs). */
    public void addMod(String modId, String version) {
        if (!isLoaded(modId)) mods.add(new Info(modId, version, modId));
    }
}
