// Stand-in for the app's web API, used by the tests and the start command: a local HTTP server reached through the JVM proxy settings.
package stubapi;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubApiServer {

    /** Number of comments in one commentlist page. */
    public static final int COMMENT_PAGE_SIZE = 10;

    private static final String PREFIX = "/projectxtwo/";

    private final HttpServer server;
    private final ExecutorService executor;
    private final StubCatalogue catalogue = new StubCatalogue();
    private final StubImages images = new StubImages();

    private StubApiServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts a server with fresh state on 127.0.0.1 and points http.proxyHost/http.proxyPort at it. */
    public static StubApiServer start() {
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ExecutorService executor = Executors.newCachedThreadPool();
            StubApiServer stub = new StubApiServer(httpServer, executor);
            httpServer.createContext("/", stub::handle);
            httpServer.setExecutor(executor);
            httpServer.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(stub.port()));
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("Could not start the stub API server", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server at once and clears the proxy settings. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public static void main(String[] args) {
        StubApiServer stub = start();
        System.out.println("Stub API listening on 127.0.0.1:" + stub.port() + " (use it as HTTP proxy)");
    }

    /** Thrown for a request the stub cannot answer; carries the HTTP status to send. */
    private static final class RequestError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        RequestError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            try {
                if (!"GET".equals(exchange.getRequestMethod())) {
                    throw new RequestError(405, "only GET is supported");
                }
                if (path == null || !path.startsWith(PREFIX)) {
                    throw new RequestError(404, "unknown path");
                }
                Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
                route(exchange, path.substring(PREFIX.length()), params);
            } catch (RequestError error) {
                JsonObject body = new JsonObject();
                body.addProperty("error", error.getMessage());
                send(exchange, error.status, "application/json", StubCatalogue.toBytes(body));
            }
        }
    }

    private void route(HttpExchange exchange, String endpoint, Map<String, String> params)
            throws IOException, RequestError {
        if (endpoint.startsWith("files/")) {
            serveFile(exchange, endpoint.substring("files/".length()));
            return;
        }
        JsonObject answer;
        switch (endpoint) {
            case "list" -> answer = catalogue.list(number(params, "startIndex"), number(params, "offset"),
                    number(params, "premium"), number(params, "typeId"), userId(params));
            case "crtlist" -> answer = catalogue.creatorList(number(params, "startIndex"), number(params, "offset"),
                    number(params, "typeId"), userId(params), number(params, "listType"));
            case "layerlist" -> answer = catalogue.layerList(String.valueOf(number(params, "wallID")));
            case "commentlist" -> answer = catalogue.commentList(number(params, "startIndex"),
                    String.valueOf(number(params, "wallID")));
            case "addcomment" -> answer = catalogue.addComment(String.valueOf(number(params, "wallID")),
                    text(params, "userID"), text(params, "userComment"));
            case "adduser" -> answer = catalogue.addUser(text(params, "userID"), optional(params, "userEmail"),
                    optional(params, "userDisplayName"), optional(params, "userPhotoUrl"));
            case "like" -> answer = catalogue.toggleLike(String.valueOf(number(params, "wallID")), text(params, "userID"));
            default -> throw new RequestError(404, "unknown endpoint");
        }
        if (answer == null) {
            throw new RequestError(404, "unknown wallpaper");
        }
        send(exchange, 200, "application/json", StubCatalogue.toBytes(answer));
    }

    /** Serves thumb/<id>.png, layers/<id>/layer_<k>.png, avatar/<userId>.png and video/<id>.mp4. */
    private void serveFile(HttpExchange exchange, String file) throws IOException, RequestError {
        String[] parts = file.split("/");
        byte[] bytes = null;
        String contentType = "image/png";
        if (parts.length == 2 && parts[0].equals("thumb") && parts[1].endsWith(".png")) {
            int id = parseNumber(stripSuffix(parts[1], ".png"));
            if (catalogue.layerCount(String.valueOf(id)) >= 0) {
                bytes = images.thumbnail(id);
            }
        } else if (parts.length == 3 && parts[0].equals("layers") && parts[2].startsWith("layer_")
                && parts[2].endsWith(".png")) {
            int id = parseNumber(parts[1]);
            int layer = parseNumber(stripSuffix(parts[2].substring("layer_".length()), ".png"));
            if (layer < catalogue.layerCount(String.valueOf(id))) {
                bytes = images.layer(id, layer);
            }
        } else if (parts.length == 2 && parts[0].equals("avatar") && parts[1].endsWith(".png")) {
            bytes = images.avatar(stripSuffix(parts[1], ".png"));
        } else if (parts.length == 2 && parts[0].equals("video") && parts[1].endsWith(".mp4")) {
            int id = parseNumber(stripSuffix(parts[1], ".mp4"));
            if (catalogue.isVideo(String.valueOf(id))) {
                bytes = placeholderVideo();
                contentType = "video/mp4";
            }
        }
        if (bytes == null) {
            throw new RequestError(404, "unknown file");
        }
        send(exchange, 200, contentType, bytes);
    }

    private static byte[] placeholderVideo() throws IOException {
        try (InputStream in = StubApiServer.class.getResourceAsStream("/stubapi/placeholder.mp4")) {
            if (in == null) {
                throw new IOException("classpath resource /stubapi/placeholder.mp4 is missing");
            }
            return in.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query parameters, decoded as UTF-8; names are kept lower case so userId and userID both match. */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static int number(Map<String, String> params, String name) throws RequestError {
        String value = params.get(name.toLowerCase(Locale.ROOT));
        if (value == null) {
            throw new RequestError(400, "missing parameter " + name);
        }
        return parseNumber(value);
    }

    private static int parseNumber(String value) throws RequestError {
        try {
            int number = Integer.parseInt(value.trim());
            if (number < 0) {
                throw new RequestError(400, "negative number " + value);
            }
            return number;
        } catch (NumberFormatException e) {
            throw new RequestError(400, "not a number: " + value);
        }
    }

    private static String text(Map<String, String> params, String name) throws RequestError {
        String value = params.get(name.toLowerCase(Locale.ROOT));
        if (value == null) {
            throw new RequestError(400, "missing parameter " + name);
        }
        return value;
    }

    private static String optional(Map<String, String> params, String name) {
        return params.getOrDefault(name.toLowerCase(Locale.ROOT), "");
    }

    /** The asking user, from userId or userID; empty when not given. */
    private static String userId(Map<String, String> params) {
        return optional(params, "userId");
    }

    private static String stripSuffix(String value, String suffix) {
        return value.substring(0, value.length() - suffix.length());
    }
}
