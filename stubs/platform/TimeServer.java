package platform;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the internet time server that PlayerData.getMilliseconds reads. On localhost it
 * serves the current Unix time in seconds, plus the seconds in -Dtimeserver.offset (default 0),
 * as the number between "text-danger\">" and " <" that the game scrapes. Port: args[0], default 8080.
 */
public class TimeServer
{
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("time server: http://localhost:" + server.getAddress().getPort() + "/");
    }

    // Port 0 picks a free port; the caller stops the server with stop(0).
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            long seconds = System.currentTimeMillis() / 1000 + Long.getLong("timeserver.offset", 0);
            byte[] page = ("<html><body><h3 class=\"text-danger\">" + seconds
                    + " <small>seconds since 1970-01-01 UTC</small></h3></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        server.start();
        return server;
    }
}
