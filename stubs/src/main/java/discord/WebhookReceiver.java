// Stand-in for Discord's webhook endpoint: a small HTTP server on 127.0.0.1 that prints each request body.
package discord;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebhookReceiver implements AutoCloseable {
    private final HttpServer server;
    private final List<String> bodies = new CopyOnWriteArrayList<>();

    /** Starts listening on 127.0.0.1 at the given port (0 = any free port). */
    public WebhookReceiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if ("POST".equals(ex.getRequestMethod())) {
                bodies.add(body);
                System.out.println("[webhook] " + body.replace("\r", "").replace("\n", " "));
                // Always 204 with no body; Discord answers 200 with the message when the URL asks
                // wait=true.
                ex.sendResponseHeaders(204, -1);
            } else {
                ex.sendResponseHeaders(405, -1);
            }
        }
    }

    public int port() { return server.getAddress().getPort(); }

    /** The full URL for a path on this receiver, e.g. url("/webhook") -> http://127.0.0.1:PORT/webhook. */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + (path.startsWith("/") ? path : "/" + path);
    }

    /** Every POST body received so far, in arrival order (a live, thread-safe list). */
    public List<String> bodies() { return bodies; }

    @Override
    public void close() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        WebhookReceiver r = new WebhookReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("[webhook] listening on " + r.url("/webhook"));
    }
}
