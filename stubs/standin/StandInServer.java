/*
 * Stand-in server for what the app talks to and can't have here: the game's center (JSON-RPC
 * 2.0 at /jsonrpc), its CDN (/cdn/) and the sign-in service (/sdkv3/). It listens on 127.0.0.1
 * at the STANDIN_PORT that src/main/assets/settings.properties names. The start command and the
 * tests start it in their own JVM.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    public static final String SETTINGS = "src/main/assets/settings.properties";

    private final HttpServer server;
    public final String base;
    /** Each request seen, as "METHOD path" with " Range: ..." when one was asked for. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Folder whose <version>.zip packs the CDN serves and the center lists; null serves none. */
    public volatile File packs;
    /** Clients whose version is below this one are told to upgrade; null tells none. */
    public volatile String minAppVersion;
    public volatile int packstate;
    /** When set, the CDN answers a Range request with the whole pack (200), as some servers do. */
    public volatile boolean ignoreRange;
    /** The sign-in service, with its settings and accounts. */
    public final SignInHandler signIn;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port;
        server.createContext("/jsonrpc", new CenterHandler(this));
        signIn = new SignInHandler(this);
        server.createContext("/sdkv3/", signIn);
        server.createContext("/cdn/", new CdnHandler(this));
    }

    /** Starts a server on the port that the app's settings name. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer(Integer.parseInt(setting("STANDIN_PORT")));
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public static String setting(String key) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(SETTINGS)) {
            properties.load(in);
        }
        return properties.getProperty(key);
    }

    void log(HttpExchange exchange) {
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + (range == null ? "" : " Range: " + range));
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
