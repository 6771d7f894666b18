/*
 * Stand-in for the crash service's server, which is not reachable here: a loopback HTTP server
 * (JDK com.sun.net.httpserver) for the token and upload paths that ClientTokenRequest and
 * UploadRequest name. It issues a token to a client id and secret, refuses an upload without a
 * token it issued, and keeps each uploaded file with its form fields.
 */
package symbolserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SymbolServer {
    public static final String TOKEN_PATH = "/agc/apigw/oauth2/v1/token";

    public static final String UPLOAD_PATH = "/analytics/crash/management/upload_mapping/v2";

    /** One uploaded file with the form fields that came with it. */
    public static final class Upload {
        public final String fileName;

        public final byte[] content;

        public final Map<String, String> fields;

        Upload(String fileName, byte[] content, Map<String, String> fields) {
            this.fileName = fileName;
            this.content = content;
            this.fields = fields;
        }
    }

    private final HttpServer server;

    /** token -> client id it was issued to */
    private final Map<String, String> tokens = new HashMap<>();

    /** token -> files uploaded under it */
    private final Map<String, List<Upload>> uploads = new HashMap<>();

    public SymbolServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(TOKEN_PATH, this::token);
        server.createContext(UPLOAD_PATH, this::upload);
        server.start();
    }

    /** The host to give Request.setHosts, with its scheme. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<Upload> uploads(String token) {
        return uploads.getOrDefault(token, new ArrayList<>());
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void token(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(read(exchange)).getAsJsonObject();
        String clientId = text(body, "client_id");
        String secret = text(body, "client_secret");
        // Any non-empty client id and secret get a token here, because the secret is never checked
        // against a registered client; the real service's OAuth token endpoint refuses credentials
        // it does not know.
        if (!"client_credentials".equals(text(body, "grant_type")) || clientId.isEmpty() || secret.isEmpty()) {
            answer(exchange, 401, error("client id and secret required"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, clientId);
        JsonObject out = new JsonObject();
        out.addProperty("access_token", token);
        out.addProperty("expires_in", 172800);
        answer(exchange, 200, out);
    }

    private synchronized void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            answer(exchange, 400, error("multipart body expected"));
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> fields = new LinkedHashMap<>();
        String[] file = new String[1];
        byte[][] content = new byte[1][];
        for (byte[] part : parts(body, ("--" + type.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1))) {
            int split = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (split < 0) {
                continue;
            }
            String headers = new String(part, 0, split, StandardCharsets.ISO_8859_1);
            byte[] value = java.util.Arrays.copyOfRange(part, split + 4, part.length);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                file[0] = fileName;
                content[0] = value;
            } else if (name != null) {
                fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
        }
        String token = fields.get("token");
        // A token issued here is accepted for as long as this server runs, whatever expires_in
        // said when it was issued; the real service stops accepting a token once it has expired.
        if (token == null || !tokens.containsKey(token)) {
            answer(exchange, 401, error("invalid token"));
            return;
        }
        if (file[0] == null) {
            answer(exchange, 400, error("file part missing"));
            return;
        }
        uploads.computeIfAbsent(token, k -> new ArrayList<>()).add(new Upload(file[0], content[0], fields));
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.addProperty("fileName", file[0]);
        out.addProperty("size", content[0].length);
        answer(exchange, 200, out);
    }

    /** The parts between boundaries, each without the CRLF that ends it. */
    private static List<byte[]> parts(byte[] body, byte[] boundary) {
        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int from = start + boundary.length + 2;
            int next = indexOf(body, boundary, from);
            if (next < 0) {
                break;
            }
            parts.add(java.util.Arrays.copyOfRange(body, from, Math.max(from, next - 2)));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String attribute(String headers, String key) {
        for (String piece : headers.split("[;\r\n]")) {
            String p = piece.trim();
            if (p.startsWith(key + "=\"")) {
                return p.substring(key.length() + 2, p.length() - 1);
            }
        }
        return null;
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", message);
        return out;
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
