/*
 * Runs only on the client. Every 40 client ticks, performContinuousScan checks loaded mod IDs,
 * listed class names across up to three class loaders, live thread names, thread classes and stack
 * frames, and JVM agent arguments, and returns a description of the first hit or null. A hit is
 * stored in pendingDetection, logged as an error, shown in chat with a sound, and sent to the
 * server through NetworkHandler once per connection, with packetSent cleared on every login. Once
 * pendingDetection is set, the alert code runs on every tick; triggerClientAlert only shows its
 * message on ticks divisible by 60.
 */
package ac.grimforge.anticheat.detection;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.network.NetworkHandler;

import java.lang.management.ManagementFactory;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

@OnlyIn(Dist.CLIENT)
public class InjectionDetector {

    /**
     * Incremented once per END client tick. It drives both the 40-tick scan and the 60-tick alert
     * cycle.
     */
    private static int tickCounter = 0;
    /**
     * Once set, it is only replaced by a newer scan result, so the alert keeps repeating for the
     * rest of the session.
     */
    private static String pendingDetection = null;
    /**
     * packetSent ensures the detection is reported to the server at most once per connection. It
     * is set only after sendCheatDetected returns without throwing, and cleared on each login.
     */
    private static boolean packetSent = false;

    /**
     * Bekannte Cheat-Klassen.
     */
    private static final String[] BANNED_CLASSES = {
        "com.zergatul.cheatutils.ModMain",
        "com.zergatul.cheatutils.webui.ConfigHttpServer",
        "com.zergatul.cheatutils.controllers.BlockEspController",
        "com.zergatul.cheatutils.controllers.KillAuraController",
        "com.zergatul.cheatutils.controllers.FlyHackController",
        "com.zergatul.cheatutils.modules.esp.BlockEsp",
        "meteordevelopment.meteorclient.MeteorClient",
        "net.wurstclient.WurstClient",
        "net.ccbluex.liquidbounce.LiquidBounce",
        "net.futureclient.client.Future",
        "org.rusherhack.client.RusherHack",
        "me.dejavu.aristois.Aristois",
        "bleach.hack.BleachHack",
    };

    /**
     * Verdächtige Thread-Namen / Klassen-Präfixe.
     */
    private static final String[] SUSPICIOUS_STRINGS = {
        "zergatul", "cheatutils", "cheat-utils", "meteor", "liquidbounce",
        "wurst", "killaura", "aimbot", "autoclicker", "triggerbot", 
        "aristois", "rusherhack", "futureclient", "wolfram", "sigma",
        "fdpclient", "nodus", "inertia", "phobos"
    };

    /**
     * Verbotene Mod-IDs.
     */
    private static final String[] BANNED_MOD_IDS = {
        "cheatutils", "cheat_utils", "cheat-utils", "zergatul-cheatutils",
        "meteor-client", "meteor",
        "wurstclient", "wurst",
        "liquidbounce",
        "aristois",
        "xray", "xraymod", "advancedxray",
        "baritone",
        "freecam",
    };

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new InjectionDetector());
    }

    @SubscribeEvent
    public void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // A server joined on a new connection has not been told yet.
        packetSent = false;
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so tickCounter advances once per tick and not twice.
        if (event.phase != TickEvent.Phase.END) return;
        tickCounter++;

        Minecraft mc = Minecraft.getInstance();

        // Visueller Client-Alert (Chat + Sound) sobald Spieler in der Welt ist
        if (pendingDetection != null && mc.player != null) {
            triggerClientAlert(mc, pendingDetection);

            // A send happens only when a connection exists. If it throws, packetSent stays false
            // and the next tick tries again.
            if (!packetSent) {
                if (mc.getConnection() != null) {
                    try {
                        NetworkHandler.sendCheatDetected(pendingDetection);
                        packetSent = true;
                    } catch (Exception e) {
                        // Retry next tick on failure
                    }
                }
            }
        }

        // Kontinuierlicher Scan alle 2 Sekunden
        if (tickCounter % 40 == 0) {
            String detection = performContinuousScan();
            if (detection != null) {
                // A detection already pending has had its alert shown above in this tick.
                boolean alertShown = pendingDetection != null;
                // A new result replaces the pending one, but because packetSent is tracked per
                // connection, the server only hears the first description sent on that connection.
                pendingDetection = detection;
                AntiCheatMod.LOGGER.error("[GrimForge] *** CHEAT ERKANNT: {} ***", detection);
                
                if (mc.player != null) {
                    // Stops a double alert on ticks divisible by both 40 and 60. At tick 120 with
                    // a detection already pending, the block above has already printed it, so it
                    // is not printed again here.
                    if (!alertShown) triggerClientAlert(mc, detection);

                    if (!packetSent) {
                        if (mc.getConnection() != null) {
                            try {
                                NetworkHandler.sendCheatDetected(detection);
                                packetSent = true;
                            } catch (Exception e) {
                                // Silent retry
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called every tick but acts only when tickCounter % 60 == 0, which is every 3 seconds at 20
     * ticks per second. Tick 180 shows the message; ticks 181 to 239 do not.
     */
    private static void triggerClientAlert(Minecraft mc, String reason) {
        if (mc.player == null) return;

        // Rich Clientseitige Fehlermeldung in der Chat-Leiste (Timer-basierte Neuauslösung)
        if (tickCounter % (20 * 3) == 0) {
            mc.player.displayClientMessage(
                Component.literal(
                    "\n§4§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n" +
                    "§c§l[GrimForge AntiCheat] §4⚠ CHEAT ERKANNT! ⚠\n\n" +
                    "§fDetails: §e" + reason + "\n" +
                    "§7Entferne den Cheat um auf dem Server zu spielen.\n" +
                    "§4§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n"
                ), 
                false
            );
            
            // Hörbarer Sound-Alert
            try {
                // A failure in the sound is swallowed so it cannot break the tick handler that
                // called this method.
                mc.player.playNotifySound(SoundEvents.WITHER_DEATH, SoundSource.PLAYERS, 1.0f, 1.0f);
            } catch (Exception e) {
                // Failsafe
            }
        }
    }

    /**
     * Vollständiger, kontinuierlicher Scan.
     */
    public static String performContinuousScan() {
        // 1. Mod-ID Scan (ModList API direkt)
        try {
            // Each stage has its own try, so an exception in one stage still lets the later stages
            // run. The first hit in any stage returns at once, so a banned mod ID hides any class
            // or thread findings.
            ModList modList = ModList.get();
            if (modList != null) {
                for (String modId : BANNED_MOD_IDS) {
                    if (modList.isLoaded(modId)) {
                        return "Verbotene Mod aktiv: '" + modId + "'";
                    }
                }
            }
        } catch (Exception e) {
            // Failsafe
        }

        // 2. Klassen-Scan (Reflection fail-safe with multiple class loaders)
        try {
            // The HashSet merges loaders that are the same object, such as a context loader equal
            // to the mod's own, so each distinct loader is probed once; a null context loader is
            // skipped in the loop.
            Set<ClassLoader> loaders = new HashSet<>();
            loaders.add(InjectionDetector.class.getClassLoader());
            loaders.add(ClassLoader.getSystemClassLoader());
            loaders.add(Thread.currentThread().getContextClassLoader());

            for (ClassLoader cl : loaders) {
                if (cl == null) continue;
                for (String className : BANNED_CLASSES) {
                    try {
                        // With initialize set to false, the class is looked up without running its
                        // static initializers. Any Throwable, such as ClassNotFoundException or a
                        // LinkageError, counts as not present.
                        Class.forName(className, false, cl);
                        return "Cheat-Klasse geladen: " + className;
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Exception e) {
            // Failsafe
        }

        // 3. Thread-Scan — Fängt nachgeladene/injizierte Cheat-Threads auf
        try {
            // A snapshot of the live threads, each with its current stack.
            Map<Thread, StackTraceElement[]> allThreads = Thread.getAllStackTraces();
            for (Map.Entry<Thread, StackTraceElement[]> entry : allThreads.entrySet()) {
                Thread t = entry.getKey();
                if (t == null) continue;

                String tName = t.getName().toLowerCase(Locale.ROOT);
                String tClass = t.getClass().getName();
                String tClassLower = tClass.toLowerCase(Locale.ROOT);

                // Spezielle Ausnahme für unser GrimForge-System
                if (tName.contains("grimforge") || tName.startsWith("gf-") || tClass.startsWith("ac.grimforge.")) {
                    // Threads that look like this mod's own are skipped before any pattern check.
                    continue;
                }

                // Prüfe CheatUtils Klassen-Präfix der Threads selbst
                if (tClass.startsWith("com.zergatul.")) {
                    // A case-sensitive package prefix check, done before the lower-case pattern
                    // scan.
                    return "CheatUtils Thread Class: " + tClass;
                }

                // Prüfe verdächtige Namen oder Klassen anhand der Suspicious Strings
                for (String pattern : SUSPICIOUS_STRINGS) {
                    // Lower-case name and class are matched against each pattern, but the message
                    // keeps the thread name in its original case.
                    if (tName.contains(pattern) || tClassLower.contains(pattern)) {
                        return "Injected Cheat Thread: '" + t.getName() + "' (" + tClass + ")";
                    }
                }

                // Scan Thread StackTrace as a second layer of defense
                for (StackTraceElement ste : entry.getValue()) {
                    // Frames from this mod's own packages are skipped on the next lines, so its
                    // classes never trigger a match.
                    if (ste == null) continue;
                    String cn = ste.getClassName();
                    
                    // Eigene Pakete überspringen
                    if (cn.startsWith("ac.grimforge.")) continue;

                    // Durchsuche, ob Klassen im Stack aus Cheat Paketen stammen
                    if (cn.startsWith("com.zergatul.")) {
                        return "CheatUtils Frame in StackTrace: " + cn;
                    }
                    
                    // Only the pattern match is case-insensitive; the package prefix check above
                    // compares case as written.
                    String cnLower = cn.toLowerCase(Locale.ROOT);
                    for (String pattern : SUSPICIOUS_STRINGS) {
                        if (cnLower.contains(pattern)) {
                            return "Cheat Class in StackTrace: " + cn;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failsafe
        }

        // 4. JVM-Agent Scan — Fängt Java Agenten zur Injection auf
        try {
            // These are the JVM's own options, not the program arguments. An agent is reported
            // only if its argument also contains a suspicious string, so
            // "-javaagent:/x/phobos.jar" matches "phobos", while an agent with an unrelated file
            // name does not.
            List<String> jvmArgs = ManagementFactory.getRuntimeMXBean().getInputArguments();
            for (String arg : jvmArgs) {
                String argLower = arg.toLowerCase(Locale.ROOT);
                if (argLower.contains("-javaagent:") || argLower.contains("-agentlib:")) {
                    // Prüfe ob der Agent verdächtiges Zeug ist
                    for (String pattern : SUSPICIOUS_STRINGS) {
                        if (argLower.contains(pattern)) {
                            return "Injected Java Agent: " + arg;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failsafe
        }

        // Null means no stage found a hit, including the case where every stage threw and was
        // skipped.
        return null;
    }
}
