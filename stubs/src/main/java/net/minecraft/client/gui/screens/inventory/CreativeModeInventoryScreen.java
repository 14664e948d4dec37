// Stand-in for Minecraft's CreativeModeInventoryScreen: the inventory of a creative player; opening it builds
// every creative tab's contents (`show` lists them, see Minecraft.showLines).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;

public class CreativeModeInventoryScreen extends AbstractContainerScreen {
    private final AbstractClientPlayer player;

    public CreativeModeInventoryScreen(AbstractClientPlayer player) {
        super(Component.literal("Creative Inventory"));
        this.player = player;
    }

    @Override
    protected void init() {
        super.init();
        var params = new CreativeModeTab.ItemDisplayParameters(player.serverPlayer().hasPermissions(2));
        // Rebuilds every tab on each init, while Minecraft skips unchanged parameters.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.buildContents(params);
    }
}
