/*
 * Ties the mod's subsystems together and scans connected players for banned mods. The constructor
 * registers each subsystem on the mod or game event bus, setup loads the JSON config and the
 * network channel, and the command event hands the dispatcher to each command class. Players are
 * scanned on two paths, 1.5 seconds after login and every 60 server ticks. Both paths run the
 * banned-mod check, which disconnects on any match, and then ask the client for its resource
 * packs. The server tick also resets the difficulty to normal whenever it differs.
 */
package ac.grimforge.anticheat;

import ac.grimforge.anticheat.airdrop.AirdropManager;
import ac.grimforge.anticheat.clan.ClanCommand;
import ac.grimforge.anticheat.clan.ClanGlowManager;
import ac.grimforge.anticheat.clan.ClanGui;
import ac.grimforge.anticheat.clan.ClanKeyHandler;
import ac.grimforge.anticheat.clan.ClanManager;
import ac.grimforge.anticheat.client.ClientPackMonitor;
import ac.grimforge.anticheat.client.FpsBoostManager;
import ac.grimforge.anticheat.combat.CombatManager;
import ac.grimforge.anticheat.command.AirdropCommand;
import ac.grimforge.anticheat.command.AntiXrayCommand;
import ac.grimforge.anticheat.command.CallAdminCommand;
import ac.grimforge.anticheat.command.CombatCommand;
import ac.grimforge.anticheat.command.DuelCommand;
import ac.grimforge.anticheat.command.EndzoneCommand;
import ac.grimforge.anticheat.command.EventCommand;
import ac.grimforge.anticheat.command.FakeStashCommand;
import ac.grimforge.anticheat.command.GrimConfigCommand;
import ac.grimforge.anticheat.command.GrimControlCommand;
import ac.grimforge.anticheat.command.GrimStructureCommand;
import ac.grimforge.anticheat.command.HomeCommand;
import ac.grimforge.anticheat.command.InvseeCommand;
import ac.grimforge.anticheat.command.OffendCommand;
import ac.grimforge.anticheat.command.PlayerInfoCommand;
import ac.grimforge.anticheat.command.RankCommand;
import ac.grimforge.anticheat.command.ReportCommand;
import ac.grimforge.anticheat.command.UnbanCommand;
import ac.grimforge.anticheat.command.VanishCommand;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.control.MobControlManager;
import ac.grimforge.anticheat.control.PlayerControlManager;
import ac.grimforge.anticheat.data.PlayerDataStore;
import ac.grimforge.anticheat.detection.InjectionDetector;
import ac.grimforge.anticheat.detection.ModDetector;
import ac.grimforge.anticheat.duel.DuelManager;
import ac.grimforge.anticheat.grave.GraveManager;
import ac.grimforge.anticheat.helden.CustomZombieSpawnEggItem;
import ac.grimforge.anticheat.helden.EventCompassItem;
import ac.grimforge.anticheat.helden.HeldenLootTables;
import ac.grimforge.anticheat.helden.HeldenModItems;
import ac.grimforge.anticheat.helden.LifesaverSlotManager;
import ac.grimforge.anticheat.helden.LivesManager;
import ac.grimforge.anticheat.helden.event.DungeonWaveEventManager;
import ac.grimforge.anticheat.helden.itemblocker.ItemBlockerCommand;
import ac.grimforge.anticheat.helden.itemblocker.ItemBlockerManager;
import ac.grimforge.anticheat.helden.playtime.PlayerTimeManager;
import ac.grimforge.anticheat.helden.sound.HeldenSounds;
import ac.grimforge.anticheat.home.HomeManager;
import ac.grimforge.anticheat.movement.AntiBoatFlyDetector;
import ac.grimforge.anticheat.movement.AntiFlyDetector;
import ac.grimforge.anticheat.network.NetworkHandler;
import ac.grimforge.anticheat.rank.RankManager;
import ac.grimforge.anticheat.safezone.SafeZoneCommand;
import ac.grimforge.anticheat.safezone.SafeZoneManager;
import ac.grimforge.anticheat.spawn.MobSpawnLimitManager;
import ac.grimforge.anticheat.stash.FakeStashManager;
import ac.grimforge.anticheat.tpa.TpaManager;
import ac.grimforge.anticheat.util.GrimForgePaths;
import ac.grimforge.anticheat.vanish.NametagHider;
import ac.grimforge.anticheat.vanish.VanishManager;
import ac.grimforge.anticheat.web.ServerStatusReporter;
import ac.grimforge.anticheat.webhook.DiscordWebhook;
import ac.grimforge.anticheat.xray.AntiFreecamDetector;
import ac.grimforge.anticheat.xray.AntiXrayManager;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The id given to the annotation is the same string as MODID below.
 */
@Mod("grimforge")
public class AntiCheatMod {

    public static final String MODID = "grimforge";
    /**
     * One shared logger; the tag in square brackets is written into each message by hand, not
     * added by the logger.
     */
    public static final Logger  LOGGER = LogManager.getLogger("GrimForge");

    /**
     * Counts END-phase server ticks on this mod instance. It is only read modulo 60 to space out
     * the periodic scan.
     */
    private int serverTickCounter = 0;

    public AntiCheatMod() {
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // FMLCommonSetupEvent is a mod-bus lifecycle event, so setup is attached to the mod bus
        // rather than the game bus.
        modBus.addListener(this::setup);
        // Registering the instance on the game bus activates the @SubscribeEvent methods below:
        // command registration, login, logout and server tick.
        MinecraftForge.EVENT_BUS.register(this);

        // The display test reports ACCEPTVANILLA as the local version and accepts every remote
        // version, so players without this mod installed are not rejected by the version check.
        ModLoadingContext.get().registerExtensionPoint(
            IExtensionPoint.DisplayTest.class,
            () -> new IExtensionPoint.DisplayTest(
                () -> NetworkRegistry.ACCEPTVANILLA,
                (remoteVersion, isFromServer) -> true
            )
        );

        // The registry-backed subsystems (graves, items, sounds) must register on the mod event
        // bus during construction, before registry events fire. Deferring them to setup would be
        // too late. Lives registers first: its death listener shares HIGHEST with the grave's and must
        // find a lifesaver in hand or inventory before the grave takes the items.
        LivesManager.register();
        GraveManager.register(modBus);
        HeldenModItems.register(modBus);
        HeldenSounds.register(modBus);
        PlayerTimeManager.register();
        MobSpawnLimitManager.register();
        VanishManager.register();
        NametagHider.register();
        DuelManager.register();
        RankManager.register();
        CombatManager.register();
        EventCompassItem.TickHandler.register();
        CustomZombieSpawnEggItem.register();
        DungeonWaveEventManager.register();
        HeldenLootTables.register();
        LifesaverSlotManager.register();
        HomeManager.register();
        TpaManager.register();
        FakeStashManager.register();
        ItemBlockerManager.register();
        SafeZoneManager.register();
        AntiXrayManager.register();
        AntiFreecamDetector.register();
        AirdropManager.register();
        AntiFlyDetector.register();
        AntiBoatFlyDetector.register();
        ServerStatusReporter.register();
        PlayerControlManager.register();
        MobControlManager.register();
        ClanManager.register();
        ClanGlowManager.register();
        ClanGui.register();

        // The nested supplier keeps the client-only classes out of class loading on a dedicated
        // server. The inner block runs only on the physical client, so server-side code does not
        // depend on anything registered here.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientPackMonitor.register();
            InjectionDetector.register();
            ClanKeyHandler.register();
            FpsBoostManager.register();
        });
    }

    private void setup(final FMLCommonSetupEvent event) {
        // The config is loaded first because every log line below reads it through
        // GrimConfig.get().
        GrimConfig.load(GrimForgePaths.getFile("grimforge.json"));
        NetworkHandler.register();

        LOGGER.info("[GrimForge] Anti-Xray Mod/Resourcepack Detector, 1:1 Helden System & Custom Gravestone geladen!");
        // Banned mod ids are logged only as a count, while the pack patterns and the whitelist are
        // printed in full.
        LOGGER.info("[GrimForge] Gebannte Mod-IDs: {}", GrimConfig.get().getBannedModIds().size());
        LOGGER.info("[GrimForge] Gebannte Resourcepack-Muster: {}", GrimConfig.get().getBannedResourcePackPatterns());
        LOGGER.info("[GrimForge] Whitelisted Mods: {}", GrimConfig.get().getWhitelistedModIds());
        // An empty webhook URL is reported as disabled and any other value as active. The URL
        // itself is never logged.
        LOGGER.info("[GrimForge] Webhook: {}", GrimConfig.get().getWebhookUrl().isEmpty() ? "DEAKTIVIERT" : "AKTIV");
        LOGGER.info("[GrimForge] Report-Webhook: {}", GrimConfig.get().getReportWebhookUrl().isEmpty() ? "DEAKTIVIERT" : "AKTIV");
    }

    /**
     * Forge fires this when the server's commands are built and again on a data reload, so every
     * command is re-registered each time.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        PlayerInfoCommand.register(event.getDispatcher());
        FakeStashCommand.register(event.getDispatcher());
        OffendCommand.register(event.getDispatcher());
        UnbanCommand.register(event.getDispatcher());
        InvseeCommand.register(event.getDispatcher());
        ReportCommand.register(event.getDispatcher());
        RankCommand.register(event.getDispatcher());
        CallAdminCommand.register(event.getDispatcher());
        DuelCommand.register(event.getDispatcher());
        VanishCommand.register(event.getDispatcher());
        EventCommand.register(event.getDispatcher());
        GrimConfigCommand.register(event.getDispatcher());
        GrimStructureCommand.register(event.getDispatcher());
        AntiXrayCommand.register(event.getDispatcher());
        AirdropCommand.register(event.getDispatcher());
        LivesManager.registerCommands(event.getDispatcher());
        PlayerTimeManager.registerCommands(event.getDispatcher());
        ItemBlockerCommand.register(event.getDispatcher());
        SafeZoneCommand.register(event.getDispatcher());
        CombatCommand.register(event.getDispatcher());
        EndzoneCommand.register(event.getDispatcher());
        GrimControlCommand.register(event.getDispatcher());
        ClanCommand.register(event.getDispatcher());
        HomeCommand.register(event.getDispatcher());

        LOGGER.info("[Hero Attack] Alle Befehle erfolgreich registriert!");

        // Runs after all commands are registered, and runs again each time this event fires.
        DiscordWebhook.sendCommandsOverview();
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login events can carry a non-server player entity; only a ServerPlayer has the
        // connection and server needed below.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        String playerName = player.getGameProfile().getName();
        // Creates the player's stored record keyed by UUID at login; onPlayerLoggedOut removes it
        // again.
        PlayerDataStore.getOrCreate(player.getUUID(), playerName, "");
        LOGGER.info("[GrimForge] Spieler {} verbunden, scanne...", playerName);
        // The 1.5 second wait sleeps on a pool thread so the server thread is never blocked. An
        // interrupt only ends the wait early, and the scan still runs.
        CompletableFuture.runAsync(() -> {
            try { Thread.sleep(1500); } catch (InterruptedException ignored) {}
            if (player.getServer() == null) return;
            // The scan is handed back to the server thread because it touches the player's
            // connection and network state.
            player.getServer().execute(() -> {
                // The player may have left during the delay; scanning a closed connection is
                // skipped.
                if (player.hasDisconnected()) return;
                checkPlayerMods(player);
                NetworkHandler.requestResourcePacks(player);
            });
        });
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the record created at login, so the store only holds players who are currently
        // online.
        if (event.getEntity() instanceof ServerPlayer player) PlayerDataStore.remove(player.getUUID());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in both START and END phases; filtering to END makes the work below
        // run once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        // Erzwinge immer normalen Schwierigkeitsgrad
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The check runs every tick, so any change of difficulty is undone within one tick. The
        // true argument forces the change even when the difficulty is locked.
        if (server != null && server.getWorldData().getDifficulty() != Difficulty.NORMAL) {
            server.setDifficulty(Difficulty.NORMAL, true);
        }

        // The counter advances before the modulo test, so the first periodic scan runs on tick 60.
        // At 20 ticks per second that is one scan about every 3 seconds.
        serverTickCounter++;
        if (serverTickCounter % 60 != 0) return;
        // The null check comes after the increment, so the counter keeps advancing even while no
        // server is available.
        if (server == null) return;
        // Each online player gets the same mod check and resource pack request as the delayed
        // login scan.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player == null || player.hasDisconnected()) continue;
            checkPlayerMods(player);
            NetworkHandler.requestResourcePacks(player);
        }
    }

    /**
     * Delegates detection to ModDetector. An empty list means no banned mod was found, and the
     * method returns with no log or kick.
     */
    private void checkPlayerMods(ServerPlayer player) {
        List<String> detectedMods = ModDetector.detectBannedMods(player);
        if (detectedMods.isEmpty()) return;
        // Multiple matches are joined into one comma-separated string, such as "a, b", which is
        // used in both the log and the kick message.
        String modNames = String.join(", ", detectedMods);
        String playerName = player.getGameProfile().getName();
        LOGGER.warn("[GrimForge] *** CHEAT MOD DETECTED ***");
        LOGGER.warn("[GrimForge]   Spieler: {} | Mods: {}", playerName, modNames);
        // Only a log line is written here; no webhook message is sent for a mod detection.
        LOGGER.info("[GrimForge] Mod detection - Webhook deaktiviert");
        // The kick text uses § formatting codes for color and bold and lists the detected mod
        // names before the rejoin hint.
        player.connection.disconnect(Component.literal(
            "§c§lGrimForge AntiCheat\n\n§fVerbotene Mod erkannt: §e" + modNames + "\n\n§7Entferne die Mod und verbinde dich erneut."
        ));
    }
}
