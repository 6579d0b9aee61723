/*
 * Binds only to 127.0.0.1. The /hongbao path always replies with HTTP 200, and its JSON code is
 * 200 when the appKey equals the key stored for the appId, and 403 otherwise.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the app's server, on the JDK's HTTP server at 127.0.0.1: serves the files of a
 * folder with their length, and answers POST /hongbao from a data file of apps (app id = key).
 */
public class StubServer {

    public static HttpServer start(int port, File folder, File apps) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/hongbao", exchange -> hongbao(exchange, apps));
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                in.transferTo(out);
            }
        });
        server.start();
        return server;
    }

    private static void hongbao(HttpExchange exchange, File apps) throws IOException {
        Map<String, String> form = new HashMap<>();
        // An empty body gives one empty pair, which is stored as an empty name with an empty
        // value.
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        Properties keys = new Properties();
        try (InputStream in = new FileInputStream(apps)) {
            keys.load(in);
        }
        String appId = form.get("appId");
        boolean known = appId != null && keys.getProperty(appId, "").equals(form.get("appKey"));
        byte[] body = ("{\"code\":\"" + (known ? "200" : "403") + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
