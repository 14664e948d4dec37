// Stand-in for Minecraft's MenuType: only what this project calls; names a kind of menu window.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x1 = new MenuType<>("generic_9x1", 1);
    public static final MenuType<ChestMenu> GENERIC_9x2 = new MenuType<>("generic_9x2", 2);
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>("generic_9x3", 3);
    public static final MenuType<ChestMenu> GENERIC_9x4 = new MenuType<>("generic_9x4", 4);
    public static final MenuType<ChestMenu> GENERIC_9x5 = new MenuType<>("generic_9x5", 5);
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("generic_9x6", 6);
    public static final MenuType<InventoryMenu> INVENTORY = new MenuType<>("inventory", 0);

    private final String name;
    private final int rows;

    /**
     * Minecraft's takes a menu factory and feature flags; this stub keeps just a name and row
     * count.
     */
    public MenuType(String name, int rows) { this.name = name; this.rows = rows; }

    public String getName() { return name; }
    public int getRows() { return rows; }
    @Override public String toString() { return "minecraft:" + name; }
}
