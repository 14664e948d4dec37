package ac.grimforge.anticheat.client;

import ac.grimforge.anticheat.helden.sound.HeldenSounds;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "grimforge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class CustomDeathScreen extends DeathScreen {
    /**
     * This must match the number of frame textures, which are named 0 to 98.
     */
    public static final int FRAME_ANIM_COUNT = 99;
    private static final ResourceLocation[] FRAMES_ANIM = new ResourceLocation[FRAME_ANIM_COUNT];
    
    private int currentFrame = 0;
    /**
     * lastFrameTime starts at 0, so the first render advances straight to frame 1.
     */
    private long lastFrameTime = 0;
    // Dauer des Intro-Videos pro Frame in Nanosekunden: Animation dauert ~2 Sekunden
    private static final long FRAME_DURATION_NS = 20_000_000L; // 2 Sekunden Gesamtlänge bei 99 Frames
    
    private boolean initialAnimationDone = false;
    private boolean soundPlayed = false;

    static {
        for (int i = 0; i < FRAME_ANIM_COUNT; i++) {
            FRAMES_ANIM[i] = new ResourceLocation("minecrafthelden", String.format("textures/gui/frames_anim/minecrafthelden_%d.jpg", i));
        }
    }

    public CustomDeathScreen(Component title, boolean hardcore) {
        super(title, hardcore);
    }

    /** Opens this screen wherever the vanilla death screen would open. */
    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (event.getNewScreen() instanceof DeathScreen death && !(death instanceof CustomDeathScreen))
            event.setNewScreen(new CustomDeathScreen(death.getCauseOfDeath(), death.isHardcore()));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        long now = System.nanoTime();

        if (!this.initialAnimationDone) {
            // Ab Frame 78 die Vanilla-UI unter der ausblendenden Animation rendern
            if (currentFrame >= 78) {
                // This is drawn before the animation frame, so the fading frame lies over the
                // vanilla UI.
                super.render(graphics, mouseX, mouseY, partialTick);
            }
            renderInitialAnimation(graphics, now);
        } else {
            // Standard-Funktion mit Knöpfen anzeigen
            super.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    private void renderInitialAnimation(GuiGraphics graphics, long now) {
        if (!soundPlayed) {
            playInitialAnimationSound();
            soundPlayed = true;
        }

        // Framegeschwindigkeit steuern
        if (now - lastFrameTime >= FRAME_DURATION_NS) {
            currentFrame++;
            lastFrameTime = now;
        }

        // Once past the end, the flag is set and the frame is clamped, so later renders take the
        // normal branch.
        if (currentFrame >= FRAME_ANIM_COUNT) {
            this.initialAnimationDone = true;
            currentFrame = FRAME_ANIM_COUNT - 1; // Auf letztes Bild begrenzen
        }

        ResourceLocation frameTexture = FRAMES_ANIM[Math.min(currentFrame, FRAME_ANIM_COUNT - 1)];
        
        // Setup shader texture for the current frame
        RenderSystem.setShaderTexture(0, frameTexture);
        
        // Fade out Alpha im allerletzten Abschnitt des Videos
        if (currentFrame >= 78) {
            int diff = currentFrame - 78;
            // The fade runs over 20 frames: frame 78 gives alpha 1.0, frame 88 gives 0.5, and
            // frame 98 gives 0.0. Math.max keeps alpha from going negative.
            float alpha = Math.max(0.0f, 1.0f - diff / 20.0f);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
        } else {
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        // Passing width and height as both the draw size and the texture size stretches the frame
        // over the whole screen.
        graphics.blit(frameTexture, 0, 0, 0, 0, width, height, width, height);
        // The shader colour is global: put it back so later drawing is not faded.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();
    }
    
    private void playInitialAnimationSound() {
        // Failures while playing the sound are ignored, so the screen still renders.
        try {
            Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(HeldenSounds.HELDEN_DEATH.get(), 1.0F, 1.0F)
            );
        } catch (Exception ignored) {}
    }
}
