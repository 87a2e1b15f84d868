package com.obsalin.net;

import com.obsalin.core.BridgeHost;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/** A loopback HTTP server for the network tests: serves files (/chunked... without Content-Length), echoes /post, answers /upload with {"rsscode":...}. */
class Loopback {
    final HttpServer server;
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** "METHOD path X-Token\nbody" of each request, the body read as ISO-8859-1 */
    final List<String> received = new CopyOnWriteArrayList<>();
    volatile String rsscode = "100";

    Loopback() throws Exception {
        // Port 0 lets the system pick a free port, so parallel tests never clash; url() reads the
        // chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            received.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("X-Token") + "\n" + new String(in, StandardCharsets.ISO_8859_1));
            byte[] out = path.equals("/upload") ? ("{\"rsscode\":\"" + rsscode + "\",\"got\":" + in.length + "}").getBytes()
                    : path.equals("/post") ? in : files.getOrDefault(path, new byte[0]);
            // -1 sends no body at all, 0 switches to chunked transfer without Content-Length, any
            // other value is the exact length.
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : path.startsWith("/chunked") ? 0 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The last request to path, or null. */
    String last(String path) {
        String found = null;
        // Later requests overwrite earlier matches, so the newest wins; field 1 is the path
        // because the method holds no space.
        for (String r : received) if (r.split(" ")[1].equals(path)) found = r;
        return found;
    }

    /** A bridge call line: adapter name, then key, value pairs. */
    static String call(String adapter, Object... keyvalues) throws Exception {
        JSONObject json = new JSONObject().put("adapter", adapter);
        // Keys sit at even indexes and values follow them, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyvalues.length; i += 2) json.put((String) keyvalues[i], keyvalues[i + 1]);
        return json.toString();
    }

    /** Lets the app run until done holds (at most 10 s). */
    static void until(BridgeHost host, Callable<Boolean> done) throws Exception {
        // The deadline is checked only after a failed check, and settle(50) lets the app's queued
        // work run in between.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); host.settle(50))
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
    }
}
