/*
 * Registers client-only setup on the mod event bus. It adds a HUD overlay drawn above the vanilla
 * health bar, and it adds an amulet render layer to each player skin renderer.
 */
package ac.grimforge.anticheat.client;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "grimforge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {

    @SubscribeEvent
    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        // Registered above the vanilla health overlay so it is drawn after it, under the id
        // my_lives.
        event.registerAbove(VanillaGuiOverlay.PLAYER_HEALTH.id(), "my_lives", MyLivesHudOverlay.HUD_MYLIVES);
    }

    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            // Only renderers that are a PlayerRenderer get the amulet layer; any other renderer
            // type returned for a skin name is skipped.
            if (event.getSkin(skin) instanceof PlayerRenderer playerRenderer) {
                playerRenderer.addLayer(new AmuletPlayerLayer(playerRenderer));
            }
        }
    }
}
