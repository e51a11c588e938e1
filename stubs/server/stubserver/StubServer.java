/*
 * Stand-in for the app's own content API and the other web hosts it calls (the real servers can't
 * be had here). One small HTTP server on this machine: StubNetwork sends every http(s) request of
 * the app to it, with the original host in the X-Stub-Host header; each Api class serves a host and
 * path prefix from the data files in stubs/server/data and computes its answer from the request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method, host, path, query;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;
        public final String contentType;

        Request(String method, String host, String path, String query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers.putAll(headers);
            this.body = body;
            this.contentType = headers.getOrDefault("content-type", "");
            parseForm(query, params);
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The parts of a multipart/form-data body: name to value (text parts) or file bytes. */
        public Map<String, Multipart.Part> parts() {
            return Multipart.parse(contentType, body);
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query);
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response html(String html) {
            return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Response notFound() {
            return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Serves the requests of one host whose path starts with a prefix; null means "not mine". */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String host, prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private static final List<Route> ROUTES = new CopyOnWriteArrayList<>();
    private static final List<Request> RECEIVED = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    private StubServer() {}

    /** Starts the server once per JVM (on a free loopback port) and points the app's hosts at it. */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 0)), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", StubServer::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            Apis.registerAll();
        }
        int port = server.getAddress().getPort();
        StubNetwork.install(port);
        return port;
    }

    /** Adds a route: requests for host (or "*") whose path starts with prefix go to handler. */
    public static void route(String host, String prefix, Handler handler) {
        ROUTES.add(new Route(host, prefix, handler));
    }

    /** Every request received so far, oldest first. */
    public static List<Request> received() {
        return Collections.unmodifiableList(new ArrayList<>(RECEIVED));
    }

    /** The requests received for a path that contains the given part. */
    public static List<Request> received(String pathPart) {
        List<Request> out = new ArrayList<>();
        for (Request r : RECEIVED) {
            if ((r.host + r.path).contains(pathPart)) {
                out.add(r);
            }
        }
        return out;
    }

    public static void clearReceived() {
        RECEIVED.clear();
    }

    /** A data file under stubs/server/data (or -Dstub.data). */
    public static String data(String relativePath) {
        try {
            return new String(Files.readAllBytes(dataPath(relativePath)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static Path dataPath(String relativePath) {
        return Paths.get(System.getProperty("stub.data", "stubs/server/data"), relativePath);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        String host = headers.getOrDefault("x-stub-host", "localhost");
        byte[] body = readAll(exchange.getRequestBody());
        Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getRawPath(),
                exchange.getRequestURI().getRawQuery(), headers, body);
        RECEIVED.add(request);
        Response response = null;
        try {
            for (Route route : ROUTES) {
                if ((route.host.equals("*") || route.host.equals(host)) && request.path.startsWith(route.prefix)) {
                    response = route.handler.handle(request);
                    if (response != null) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (response == null) {
            response = Response.notFound();
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(key, value);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
