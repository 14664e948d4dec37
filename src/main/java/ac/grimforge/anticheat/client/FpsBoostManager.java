/*
 * Adds a client-side /fps command that trades visual quality for frame rate and can put the
 * settings back. enableBoost first copies the current video options into static fields, then
 * lowers them and reloads the level renderer; disableBoost writes those copies back and reloads
 * again. The static boosted flag ties the two together: it picks the toggle direction and keeps on
 * and off from running twice in a row, which would overwrite the snapshot or restore values that
 * were never saved. Results are reported as chat messages to the local player.
 */
package ac.grimforge.anticheat.client;

import ac.grimforge.anticheat.AntiCheatMod;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.ParticleStatus;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * CLIENT-SIDE FPS BOOST
 * /fps  – schaltet FPS-Boost ein/aus (Toggle)
 * /fps on  – aktiviert FPS-Boost
 * /fps off – deaktiviert FPS-Boost
 * /fps status – zeigt aktuelle FPS-Einstellungen
 */
@OnlyIn(Dist.CLIENT)
public class FpsBoostManager {

    /**
     * True only between an enableBoost and the following disableBoost; every command path that
     * calls either checks it first.
     */
    private static boolean boosted = false;
    /**
     * Snapshot of the options as they were at the last enable. Until the first enable these hold
     * Java defaults (0, false, null), so disableBoost must only run after enableBoost.
     */
    private static int     originalRenderDistance;
    private static int     originalSimulationDistance;
    private static GraphicsStatus  originalGraphics;
    private static ParticleStatus  originalParticles;
    private static CloudStatus     originalClouds;
    private static boolean         originalEntityShadows;
    private static double          originalEntityDistance;
    private static int             originalFov;
    private static int             originalBiomeBlend;
    private static int             originalMipmaps;
    private static boolean         originalBobView;
    private static boolean         originalVsync;
    private static int             originalMaxFps;
    private static boolean         originalAmbientOcclusion;

    /**
     * Registers an instance because the command handler below is an instance method; the state it
     * touches is all static.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(new FpsBoostManager());
        AntiCheatMod.LOGGER.info("[Hero Attack] FPS Boost Manager registriert!");
    }

    @SubscribeEvent
    public void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Builds a Brigadier tree where the bare literal toggles, and on, off and status are child
        // literals with their own executors.
        event.getDispatcher().register(
            Commands.literal("fps")
            .executes(ctx -> {
                // /fps  → Toggle
                toggleFpsBoost();
                // Returning 1 tells Brigadier the command succeeded once.
                return 1;
            })
            .then(Commands.literal("on")
                .executes(ctx -> {
                    // Enables only when off; a second enableBoost would snapshot the
                    // already-lowered values, so a later off could not bring back the originals.
                    if (!boosted) toggleFpsBoost();
                    else sendMsg("§e[FPS Boost] §fIst bereits §aAKTIV§f!");
                    return 1;
                })
            )
            .then(Commands.literal("off")
                .executes(ctx -> {
                    // Disables only when boosted, so the snapshot fields are never written back
                    // before they have been filled.
                    if (boosted) toggleFpsBoost();
                    else sendMsg("§e[FPS Boost] §fIst bereits §cAUS§f!");
                    return 1;
                })
            )
            .then(Commands.literal("status")
                .executes(ctx -> {
                    showStatus();
                    return 1;
                })
            )
        );
    }

    /**
     * Read-only view of the flag for code outside this class.
     */
    public static boolean isBoosted() { return boosted; }

    // ── INTERNE METHODEN ─────────────────────────────────────────────────────

    private static void toggleFpsBoost() {
        Minecraft mc = Minecraft.getInstance();
        // Without options there is nothing to change, and the flag stays as it was.
        if (mc == null || mc.options == null) return;

        if (!boosted) {
            enableBoost(mc);
        } else {
            disableBoost(mc);
        }
    }

    private static void enableBoost(Minecraft mc) {
        // All values are read before any set call below; reading after a set would save the
        // boosted value, and disable would then restore that instead.
        Options opt = mc.options;

        // Originale Werte sichern
        originalRenderDistance     = opt.renderDistance().get();
        originalSimulationDistance = opt.simulationDistance().get();
        originalGraphics           = opt.graphicsMode().get();
        originalParticles          = opt.particles().get();
        originalClouds             = opt.cloudStatus().get();
        originalEntityShadows      = opt.entityShadows().get();
        originalEntityDistance     = opt.entityDistanceScaling().get();
        originalBiomeBlend         = opt.biomeBlendRadius().get();
        originalMipmaps            = opt.mipmapLevels().get();
        originalBobView            = opt.bobView().get();
        originalVsync              = opt.enableVsync().get();
        originalMaxFps             = opt.framerateLimit().get();
        originalAmbientOcclusion   = opt.ambientOcclusion().get();
        originalFov = opt.fov().get();

        // ── FPS BOOST OPTIMIERUNGEN ────────────────────────────────────────

        // Renderdistanz reduzieren (mehr FPS, aber kleinere Reichweite)
        opt.renderDistance().set(Math.min(originalRenderDistance, 6));
        // Math.min only ever lowers a value: a saved render distance of 12 becomes 6 and a
        // simulation distance of 10 becomes 5, while a render distance of 4 stays 4.
        opt.simulationDistance().set(Math.min(originalSimulationDistance, 5));

        // Grafik auf Fast setzen (kein Fanciness)
        opt.graphicsMode().set(GraphicsStatus.FAST);

        // Partikel minimieren
        opt.particles().set(ParticleStatus.MINIMAL);

        // Wolken ausschalten
        opt.cloudStatus().set(CloudStatus.OFF);

        // Entity-Schatten ausschalten
        opt.entityShadows().set(false);

        // Entity-Distanz reduzieren
        opt.entityDistanceScaling().set(0.5D);

        // Biome Blend reduzieren
        opt.biomeBlendRadius().set(0);

        // Mipmaps reduzieren
        opt.mipmapLevels().set(0);

        // View Bobbing aus
        opt.bobView().set(false);

        // VSync aus für maximale FPS
        opt.enableVsync().set(false);

        // Max FPS auf hohen Wert
        opt.framerateLimit().set(260);

        // Smooth Lighting aus
        opt.ambientOcclusion().set(false);

        // Reloads the level renderer so the changed settings take effect on what is already
        // loaded.
        mc.levelRenderer.allChanged();

        // The flag flips only after every option is set; the chat lines below then describe the
        // new state.
        boosted = true;
        sendMsg("\u00a7a\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        sendMsg("§a§l  ⚡ FPS BOOST AKTIVIERT ⚡");
        sendMsg("§f  Optimierungen:");
        // Reads the option back, so it shows the capped value: 6 after a saved 12, or the original
        // when that was already 6 or less.
        sendMsg("§7  ✦ Renderdistanz: §e" + opt.renderDistance().get() + " Chunks §7(war " + originalRenderDistance + ")");
        sendMsg("§7  ✦ Grafik: §eFAST §7| Partikel: §eMINIMAL");
        sendMsg("§7  ✦ Wolken: §eAUS §7| Schatten: §eAUS");
        sendMsg("§7  ✦ Entity-Distanz: §e50% §7| VSync: §eAUS");
        sendMsg("§7  ✦ Biome Blend: §e0 §7| Mipmaps: §e0");
        sendMsg("§7  ✦ Max FPS: §e260 §7| Smooth Lighting: §eAUS");
        sendMsg("§e  Erneut §b/fps §etippen zum Deaktivieren");
        sendMsg("\u00a7a\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    private static void disableBoost(Minecraft mc) {
        // Relies on enableBoost having filled the snapshot; each caller reaches this only when
        // boosted is true.
        Options opt = mc.options;

        // Alle Werte wiederherstellen
        opt.renderDistance().set(originalRenderDistance);
        opt.simulationDistance().set(originalSimulationDistance);
        opt.graphicsMode().set(originalGraphics);
        opt.particles().set(originalParticles);
        opt.cloudStatus().set(originalClouds);
        opt.entityShadows().set(originalEntityShadows);
        opt.entityDistanceScaling().set(originalEntityDistance);
        opt.biomeBlendRadius().set(originalBiomeBlend);
        opt.mipmapLevels().set(originalMipmaps);
        opt.bobView().set(originalBobView);
        opt.enableVsync().set(originalVsync);
        opt.framerateLimit().set(originalMaxFps);
        opt.ambientOcclusion().set(originalAmbientOcclusion);

        // Reloads again so the restored settings replace the boosted ones on screen.
        mc.levelRenderer.allChanged();

        // Cleared so the next toggle enables again and takes a fresh snapshot of whatever is set
        // at that time.
        boosted = false;
        sendMsg("\u00a7e\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        sendMsg("§e§l  ⚡ FPS BOOST DEAKTIVIERT ⚡");
        sendMsg("§f  Alle Grafikeinstellungen wurden wiederhergestellt.");
        // These lines print the snapshot values, which after the restore match the live options;
        // the enum values print through their toString.
        sendMsg("§7  ✦ Renderdistanz: §f" + originalRenderDistance + " Chunks");
        sendMsg("§7  ✦ Grafik: §f" + originalGraphics);
        sendMsg("§7  ✦ Partikel: §f" + originalParticles);
        sendMsg("\u00a7e\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    /**
     * Reads the live options rather than the snapshot, so it shows the current state whether
     * boosted or not, including changes made through the options screen.
     */
    private static void showStatus() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;

        sendMsg("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7e\u00a7lFPS STATUS \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        sendMsg("§e✦ FPS Boost: " + (boosted ? "§a§lAKTIV" : "§c§lAUS"));
        // getFps is the frame rate the client last measured, not a value computed here.
        sendMsg("§e✦ Aktuelle FPS: §f" + mc.getFps());
        sendMsg("§e✦ Renderdistanz: §f" + mc.options.renderDistance().get() + " Chunks");
        sendMsg("§e✦ Grafik: §f" + mc.options.graphicsMode().get());
        sendMsg("§e✦ Partikel: §f" + mc.options.particles().get());
        sendMsg("§7Tippe §b/fps §7zum Umschalten");
        sendMsg("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    private static void sendMsg(String msg) {
        Minecraft mc = Minecraft.getInstance();
        // With no player there is no chat to write to, so the message is dropped without error.
        if (mc != null && mc.player != null) {
            mc.player.sendSystemMessage(Component.literal(msg));
        }
    }
}
