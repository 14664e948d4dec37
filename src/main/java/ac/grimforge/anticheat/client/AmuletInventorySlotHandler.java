package ac.grimforge.anticheat.client;

import ac.grimforge.anticheat.network.NetworkHandler;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dieser Handler fügt visuell einen Amulett-Slot in die Survival-Inventar-UI
 * direkt unter dem Spielermodell ein. Der Slot wird hier rein visuell gerendert.
 */
@Mod.EventBusSubscriber(modid = "grimforge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class AmuletInventorySlotHandler {

    /**
     * Textures are looked up under the "minecrafthelden" namespace, not under the mod id.
     * SLOT_TEXTURE is not drawn anywhere in this class.
     */
    private static final ResourceLocation SLOT_TEXTURE = new ResourceLocation("minecrafthelden", "textures/item/slot_background.png");
    private static final ResourceLocation AMULET_ICON = new ResourceLocation("minecrafthelden", "textures/item/lifesaver.png");

    /**
     * This runs after the whole inventory screen has rendered, so the slot is painted on top of
     * the vanilla widgets.
     */
    @SubscribeEvent
    public static void onScreenRenderForeground(ScreenEvent.Render.Post event) {
        // Only the survival inventory gets the slot. Every other screen is returned from
        // untouched.
        if (!(event.getScreen() instanceof InventoryScreen invScreen)) return;

        Minecraft mc = Minecraft.getInstance();
        // The amulet lookup below needs the local player's UUID, so nothing is drawn before a
        // player exists.
        if (mc.player == null) return;

        // Koordinaten unter dem Model
        int leftPos = invScreen.getGuiLeft();
        int topPos = invScreen.getGuiTop();

        // The offsets are relative to the GUI origin, so the slot follows the screen when it is
        // resized. The same 76/41 offsets are repeated in the click handler and must stay in step
        // with these.
        int slotX = leftPos + 76; // Slot Position X (unter dem Avatar)
        int slotY = topPos + 41;  // Slot Position Y

        GuiGraphics graphics = event.getGuiGraphics();
        // Resets the tint, since an earlier renderer may have left a colour or alpha set on the
        // shader.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        // Zeichne einen Rahmen um den Slot
        graphics.fill(slotX, slotY, slotX + 18, slotY + 18, 0xFF8B8B8B); // Grauer Rahmen
        // Each fill paints over the previous one. The frame covers 18x18, and the item or icon is
        // drawn in the inner 16x16 starting at +1,+1.
        graphics.fill(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF373737); // Dunkler Kern
        graphics.fill(slotX + 1, slotY + 1, slotX + 16, slotY + 16, 0xFF8B8B8B);
        graphics.fill(slotX + 2, slotY + 2, slotX + 16, slotY + 16, 0xFF8B8B8B);

        // Hole Amulett aus dem Client-seitigen Cache
        ItemStack currentAmulet = ClientAmuletStore.getClientAmulet(mc.player.getUUID());

        // The store returns ItemStack.EMPTY instead of null, so isEmpty is the only check needed
        // here.
        if (!currentAmulet.isEmpty()) {
            // Render das aktuelle Amulett
            graphics.renderItem(currentAmulet, slotX + 1, slotY + 1);
            graphics.renderItemDecorations(mc.font, currentAmulet, slotX + 1, slotY + 1);
        } else {
            // Zeichne ein halbtransparentes Amulett-Icon, um zu zeigen, dass hier Ausrüstung platziert werden kann
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.45F);
            // Draws the whole 16x16 icon texture at 1:1 scale. The colour is reset right after so
            // the 45% alpha does not carry into later rendering.
            graphics.blit(AMULET_ICON, slotX + 1, slotY + 1, 0f, 0f, 16, 16, 16, 16);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        // Tooltips bei Hover rendern
        int mouseX = event.getMouseX();
        int mouseY = event.getMouseY();
        // Both bounds are inclusive, so the hover area is 19 pixels wide, one more than the drawn
        // frame.
        if (mouseX >= slotX && mouseX <= slotX + 18 && mouseY >= slotY && mouseY <= slotY + 18) {
            if (!currentAmulet.isEmpty()) {
                graphics.renderTooltip(mc.font, currentAmulet, mouseX, mouseY);
            } else {
                // The § codes colour the text; each tooltip line is its own component.
                graphics.renderComponentTooltip(mc.font, List.of(Component.literal("§6§lSeelenamulett Slot"),
                        Component.literal("§7Lege hier ein Seelenamulett hinein,"), Component.literal("§7um dich vor dem Tod zu schützen!")), mouseX, mouseY);
            }
        }
    }

    /**
     * Abfangen von Mausklicks auf unseren virtuellen Slot, um Amulette zu platzieren oder zu entfernen.
     */
    @SubscribeEvent
    public static void onScreenMouseClicked(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only clicks on the survival inventory are intercepted.
        if (!(event.getScreen() instanceof InventoryScreen invScreen)) return;

        int leftPos = invScreen.getGuiLeft();
        int topPos = invScreen.getGuiTop();

        int slotX = leftPos + 76;
        int slotY = topPos + 41;

        double mouseX = event.getMouseX();
        double mouseY = event.getMouseY();

        // This is the same inclusive hit test as in rendering. The mouse coordinates are doubles
        // here but are compared against the integer slot bounds.
        if (mouseX >= slotX && mouseX <= slotX + 18 && mouseY >= slotY && mouseY <= slotY + 18) {
            // Auf eigenen Synchronisation / Paket Handler verweisen
            NetworkHandler.sendAmuletSlotClick(false);
            // Cancelling keeps the inventory screen from handling the click as a normal slot click
            // or an outside click. The client changes no local state here. What is shown comes
            // from ClientAmuletStore.
            event.setCanceled(true);
        }
    }
}
