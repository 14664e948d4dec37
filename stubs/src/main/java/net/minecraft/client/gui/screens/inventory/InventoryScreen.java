// Stand-in for Minecraft's InventoryScreen: the survival inventory of the local player (drawn as its slot contents).
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryScreen extends AbstractContainerScreen {
    private final Player player;

    public InventoryScreen(Player player) {
        super(Component.literal("Crafting"));
        this.player = player;
    }

    public Player getPlayer() { return player; }

    /** Draws the player model (with its render layers) into the GUI at x,y with the given size. */
    public static void renderEntityInInventory(GuiGraphics graphics, int x, int y, int scale, Player player) {
        // Draws nothing for other players, while Minecraft renders any LivingEntity.
        if (!(player instanceof AbstractClientPlayer p)) return;
        PlayerRenderer renderer = Minecraft.getInstance().getPlayerRenderers().get(p.getModelName());
        PoseStack pose = new PoseStack();
        pose.translate((double) x, (double) y, 50.0D);
        pose.scale((float) scale, (float) scale, (float) -scale);
        renderer.render(p, 0f, 1f, pose, graphics.bufferSource(), 15728880);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The model here does not turn toward the mouse, unlike Minecraft's inventory.
        renderEntityInInventory(graphics, leftPos + 51, topPos + 75, 30, player);
        // main inventory rows (slots 9..35), then the hotbar (0..8), as the vanilla layout places them;
        // the client's inventory is the server's, synced (same process)
        var inv = (player instanceof AbstractClientPlayer c ? c.serverPlayer() : player).getInventory();
        for (int i = 0; i < 36; i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            int col = i % 9;
            int x = leftPos + 8 + col * 18;
            int y = i < 9 ? topPos + 142 : topPos + 84 + (i / 9 - 1) * 18;
            graphics.renderItem(stack, x, y);
            graphics.renderItemDecorations(font, stack, x, y);
        }
    }
}
