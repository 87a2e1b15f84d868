/*
 * Runs a com.sun.net.httpserver server on a free loopback port for the upload tests. Every
 * request, on any path, has its body kept in bodies and gets the JSON reply {"rsscode":"100"}.
 */
package com.obsalin.media;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Upload server on 127.0.0.1 for the tests: keeps each request body (as ISO-8859-1 text), answers rsscode 100. */
public class LoopbackServer {
    /**
     * Copy-on-write because the handler adds from the server's thread while tests read the list.
     */
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    public final String url;
    final HttpServer server;

    public LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // ISO-8859-1 maps each byte to exactly one char, so a binary upload can be matched
            // byte for byte with String.contains.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] reply = "{\"rsscode\":\"100\"}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            // Closing the exchange completes the response, so the uploader sees the reply end.
            exchange.close();
        });
        server.start();
        // Built after start so the port is the one actually bound; the /up path is handled by the
        // single "/" context.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
    }

    public void stop() {
        server.stop(0);
    }
}
