/*
 * Stand-in for the game's CDN: serves the <version>.zip packs of the folder the server is given
 * (StandInServer.packs) at /cdn/<version>.zip. "Range: bytes=N-" is answered 206 with the rest of
 * the pack, so that an interrupted download resumes; a range that starts at or past the end 416.
 * With StandInServer.ignoreRange set, a Range is ignored and the whole pack is sent (200).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CdnHandler implements HttpHandler {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private final StandInServer server;

    CdnHandler(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        server.log(exchange);
        String name = exchange.getRequestURI().getPath().substring("/cdn/".length());
        File pack = server.packs == null ? null : new File(server.packs, name);
        if (pack == null || !pack.isFile()) {
            StandInServer.send(exchange, 404, "text/plain", ("no pack " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(pack.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (server.ignoreRange || m == null || !m.matches()) {
            StandInServer.send(exchange, 200, "application/zip", data);
            return;
        }
        long start = Long.parseLong(m.group(1));
        if (start >= data.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            StandInServer.send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
        StandInServer.send(exchange, 206, "application/zip", Arrays.copyOfRange(data, (int) start, data.length));
    }
}
