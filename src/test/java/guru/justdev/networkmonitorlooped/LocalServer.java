package guru.justdev.networkmonitorlooped;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * An HTTP server on 127.0.0.1 that the JVM's proxy settings point Ping's request at, since this
 * machine has no network.
 */
class LocalServer {

    private static HttpServer server;

    /** How long the server waits before it answers, as a slow network does. */
    static long delay;

    /** Answers every request with this status; the proxy settings stay on the port after stop. */
    static void answer(final int status) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        delay = 0;
    }
}
