package ac.grimforge.anticheat;

import discord.WebhookReceiver;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.StandInServer;

/**
 * The stand-in dedicated server with the mod, on a folder, fed console lines as the console does;
 * the webhook URLs point at a stand-in receiver on this machine. One per test class: the mod's
 * managers and Forge's buses are static, so each test class runs in a JVM of its own.
 */
public class ForgeHost implements AutoCloseable {
    public final StandInServer host;
    public final WebhookReceiver webhooks;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int seen;

    public ForgeHost(Path dir, boolean client) throws Exception {
        // Port 0 lets the system choose a free port; url then carries that port.
        webhooks = new WebhookReceiver(0);
        Path config = dir.resolve("config/grimforge/grimforge.json");
        Files.createDirectories(config.getParent());
        // Written before the server starts so the mod posts to the receiver; the three paths keep
        // the webhooks apart.
        Files.writeString(config, "{\"webhookUrl\": \"" + webhooks.url("/general") + "\", \"reportWebhookUrl\": \""
                + webhooks.url("/report") + "\", \"commandOverviewWebhookUrl\": \"" + webhooks.url("/overview") + "\"}");
        // Autoflush and UTF-8, so § and umlauts reach the buffer at once and run decodes them with
        // the same charset.
        host = StandInServer.start(AntiCheatMod.class.getName(), dir, client,
                new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    /** Runs the lines and returns what they printed. */
    public String run(String... lines) {
        host.run(lines);
        String all = out.toString(StandardCharsets.UTF_8);
        // seen is the length of the text already returned; the buffer is never cleared, and each
        // call decodes all of it.
        String fresh = all.substring(seen);
        seen = all.length();
        return fresh;
    }

    /** The webhook bodies received so far, after waiting up to 5 s for at least n of them. */
    public List<String> webhookBodies(int n) throws InterruptedException {
        // Stops early once n bodies have arrived; after 5 s it returns whatever arrived, possibly
        // fewer than n.
        for (int i = 0; i < 100 && webhooks.bodies().size() < n; i++) Thread.sleep(50);
        return webhooks.bodies();
    }

    @Override
    public void close() {
        host.stop();
        webhooks.close();
    }
}
