package ac.grimforge.anticheat.helden;

import net.minecraftforge.common.MinecraftForge;

// Nothing in the project tells what this class offers: it has only the member its one caller
// (AntiCheatMod) uses, shaped as updater/AutoUpdateManager is.
public class HeldenLootTables {

    /**
     * Registers a new instance on the Forge event bus, so each call adds another listener; call it
     * once.
     */
    public static void register() {
        // Registering an instance, not the class, makes the bus pick up instance handler methods
        // rather than static ones.
        MinecraftForge.EVENT_BUS.register(new HeldenLootTables());
    }
}
