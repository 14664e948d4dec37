package ac.grimforge.anticheat.clan;

import ac.grimforge.anticheat.network.NetworkHandler;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.lwjgl.glfw.GLFW;

/**
 * Tastenbelegung für das Clan-Menü.
 *
 * Standard-Taste: [I] — konfigurierbar via Vanilla-Controls-Menü.
 *
 * Registrierung erfolgt über den Mod-EventBus (RegisterKeyMappingsEvent).
 * Das Key-Event selbst läuft über den Forge-EventBus.
 */
@OnlyIn(Dist.CLIENT)
public class ClanKeyHandler {

    /**
     * The two translation keys name the binding and its category in the controls menu, and the
     * default is the keyboard keysym I, which players can rebind.
     */
    public static final KeyMapping CLAN_KEY = new KeyMapping(
            "key.grimforge.clan_menu",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_I,
            "key.categories.grimforge"
    );

    public static void register() {
        // Mod-Bus Event: KeyMapping registrieren
        FMLJavaModLoadingContext.get().getModEventBus()
                .addListener(ClanKeyHandler::onRegisterKeyMappings);

        // Forge-Bus Event: Client-Tick Handler
        MinecraftForge.EVENT_BUS.register(new ClanKeyHandler());
    }

    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(CLAN_KEY);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) return;

        // consumeClick removes one queued press per call, so this loop sends one open request for
        // each press recorded since the last check.
        while (CLAN_KEY.consumeClick()) {
            NetworkHandler.sendOpenClanGui();
        }
    }
}
