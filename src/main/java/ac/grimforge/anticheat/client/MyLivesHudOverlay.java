/*
 * Draws a three-slot lives indicator just above the hotbar, but only for players in survival or
 * adventure mode. The count comes from the player's persistent data key "MyLives" when that key
 * exists, and otherwise from the static clientLives. Empty icons are drawn first and filled icons
 * over them. When ClientAmuletStore reports a LifeSaverItem amulet for this player, a larger heart
 * is drawn over the highest filled slot.
 */
package ac.grimforge.anticheat.client;

import ac.grimforge.anticheat.helden.LifeSaverItem;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class MyLivesHudOverlay {
   public static final ResourceLocation MYLIVES = new ResourceLocation("minecrafthelden", "textures/minecrafthelden/mylives.png");
   public static final ResourceLocation EMPTYLIVES = new ResourceLocation("minecrafthelden", "textures/minecrafthelden/emptylives.png");
   public static final ResourceLocation LIFESAVER_HEART = new ResourceLocation("minecrafthelden", "textures/mob_effect/lifesaver.png");
   /**
    * Fallback count used when persistent data has no "MyLives" entry; the default of 3 shows all
    * slots filled.
    */
   public static int clientLives = 3;
   public static final IGuiOverlay HUD_MYLIVES = (gui, graphics, partialTick, width, height) -> {
      Minecraft mc = Minecraft.getInstance();
      if (mc.gameMode != null && mc.player != null) {
         if (mc.gameMode.getPlayerMode() != GameType.SURVIVAL && mc.gameMode.getPlayerMode() != GameType.ADVENTURE) {
            return;
         }

         Player player = mc.player;
         int lives = clientLives;
         if (player.getPersistentData().contains("MyLives")) {
            lives = player.getPersistentData().getInt("MyLives");
         }

         // Subtracting 4 centres the 9-pixel icon on the screen middle, e.g. width 320 gives x =
         // 156, and y sits 44 pixels above the bottom edge.
         int x = width / 2 - 4;
         int y = height - 44;
         RenderSystem.setShader(GameRenderer::getPositionTexShader);
         RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
         graphics.blit(EMPTYLIVES, x, y - 7, 0.0F, 0.0F, 9, 9, 9, 9);
         graphics.blit(EMPTYLIVES, x - 4, y, 0.0F, 0.0F, 9, 9, 9, 9);
         graphics.blit(EMPTYLIVES, x + 4, y, 0.0F, 0.0F, 9, 9, 9, 9);
         // Slots fill right, then left, then top; values above 3 look the same as 3, and 0 or a
         // negative value leaves every slot empty.
         if (lives >= 1) {
            graphics.blit(MYLIVES, x + 4, y, 0.0F, 0.0F, 9, 9, 9, 9);
         }

         if (lives >= 2) {
            graphics.blit(MYLIVES, x - 4, y, 0.0F, 0.0F, 9, 9, 9, 9);
         }

         if (lives >= 3) {
            graphics.blit(MYLIVES, x, y - 7, 0.0F, 0.0F, 9, 9, 9, 9);
         }

         ItemStack currentAmulet = ClientAmuletStore.getClientAmulet(player.getUUID());
         if (!currentAmulet.isEmpty() && currentAmulet.getItem() instanceof LifeSaverItem) {
            // The heart follows the highest filled slot; with lives of 0 or less it falls back to
            // the right slot at x + 4.
            int heartX = lives >= 3 ? x : (lives == 2 ? x - 4 : x + 4);
            int heartY = lives >= 3 ? y - 7 : y;
            // The 13-pixel heart is shifted by 2 so it is centred over the 9-pixel icon: (13 - 9)
            // / 2 = 2.
            graphics.blit(LIFESAVER_HEART, heartX - 2, heartY - 2, 0.0F, 0.0F, 13, 13, 13, 13);
         }
      }
   };
}
