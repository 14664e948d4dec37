/*
 * Holds the mod's version string and registers a new instance of this class on the Forge event
 * bus.
 */
package ac.grimforge.anticheat.updater;

import net.minecraftforge.common.MinecraftForge;

public class AutoUpdateManager {

    /** Aktuelle Modversion. */
    public static final String CURRENT_MOD_VERSION = "1.0.1";

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new AutoUpdateManager());
    }
}
