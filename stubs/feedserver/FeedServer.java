/*
 * Stand-in for the house-ad feed server, which is not part of this app. It answers the app's POST
 * to /feed with feed.json, its "${host}" filled with the address the request was sent to, and
 * serves the placeholder images beside it under /img/.
 * Run from the project's root after a build: java -cp target/classes feedserver.FeedServer [port]
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FeedServer {
    /** The port that the app's feed_url names. */
    public static final int PORT = 8765;

    public static HttpServer start(int port, final Path dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/feed", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String feed = new String(Files.readAllBytes(dir.resolve("feed.json")), StandardCharsets.UTF_8);
            send(exchange, 200, "application/json", feed.replace("${host}", host).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/img/", exchange -> {
            Path file = dir.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (file.toString().endsWith(".png") && Files.isRegularFile(file)) {
                send(exchange, 200, "image/png", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, Paths.get("stubs", "feedserver"));
        System.out.println("House-ad feed on http://127.0.0.1:" + port + "/feed");
    }
}
