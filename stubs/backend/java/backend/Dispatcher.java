/*
 * Part of the stand-in backend: reads each HTTP request and routes it. API requests (/mobile...)
 * go to the handler of their request type; /tipf.cer serves the server certificate (DER) the
 * SDK encrypts credentials with; /img/md5/<hash> serves a plain PNG.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Dispatcher implements HttpHandler {

    static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String JSON = "application/json; charset=utf-8";

    private final Keys keys;
    private final Map<String, Handler> handlers;

    Dispatcher(Keys keys, Map<String, Handler> handlers) {
        this.keys = keys;
        this.handlers = handlers;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (WebPages.handles(exchange)) {
                WebPages.send(exchange);
            } else if (path.equals("/tipf.cer")) {
                send(exchange, 200, "application/pkix-cert", keys.certificateDer());
            } else if (path.startsWith("/img/md5/") && path.length() > "/img/md5/".length()) {
                send(exchange, 200, "image/png", Images.png());
            } else if (path.equals("/mobile") || path.startsWith("/mobile/")) {
                api(exchange, path);
            } else {
                sendJson(exchange, 404, envelope(Reply.apiError(404, "No such path: " + path).body));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            sendJson(exchange, 500, envelope(Reply.apiError(500, String.valueOf(t)).body));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String path) throws Exception {
        String method = exchange.getRequestMethod();
        // "", "mobile", clientId, platform, release, type, segments...
        List<String> parts = Arrays.asList(path.split("/", -1));
        String pathType = parts.size() > 5 ? decode(parts.get(5)) : null;
        List<String> segments = new ArrayList<String>();
        for (int i = 6; i < parts.size(); i++) {
            if (!parts.get(i).isEmpty()) {
                segments.add(decode(parts.get(i)));
            }
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        JsonObject info = new JsonObject();
        JsonObject fields = new JsonObject();
        String body = new String(readAll(exchange.getRequestBody()), UTF_8).trim();
        if (!body.isEmpty()) {
            JsonElement parsed;
            try {
                parsed = JsonParser.parseString(body);
            } catch (JsonParseException e) {
                reply(exchange, method, path, null, Reply.apiError(400, "Body is not JSON"));
                return;
            }
            if (!parsed.isJsonArray() || parsed.getAsJsonArray().size() == 0) {
                reply(exchange, method, path, null, Reply.apiError(400, "Body must be a non-empty JSON array"));
                return;
            }
            JsonArray array = parsed.getAsJsonArray();
            JsonElement first = array.get(0);
            JsonElement last = array.get(array.size() - 1);
            if (array.size() > 1 && first.isJsonObject()) {
                info = first.getAsJsonObject();
            }
            if (last.isJsonObject()) {
                fields = last.getAsJsonObject();
            }
        } else {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                fields.addProperty(entry.getKey(), entry.getValue());
            }
        }

        String type = pathType;
        JsonElement bodyType = fields.get("request_type");
        if (bodyType != null && bodyType.isJsonPrimitive() && !bodyType.getAsString().isEmpty()) {
            type = bodyType.getAsString();
        }
        if (type == null || type.isEmpty()) {
            reply(exchange, method, path, null, Reply.apiError(400, "No request_type"));
            return;
        }

        Handler handler = handlers.get(type);
        Reply reply;
        if (handler == null) {
            reply = Reply.apiError(404, "Unknown request_type: " + type);
        } else {
            JsonElement clientType = info.get("clienttype_id");
            String clientId = parts.size() > 2 && !parts.get(2).isEmpty() ? parts.get(2)
                    : clientType != null && clientType.isJsonPrimitive() ? clientType.getAsString() : null;
            Call call = new Call(method, type, clientId, info, fields, segments, query, parseCookies(exchange));
            reply = handler.handle(call);
        }
        reply(exchange, method, path, type, reply);
    }

    private static void reply(HttpExchange exchange, String method, String path, String type,
                              Reply reply) throws IOException {
        for (String cookie : reply.cookies) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        boolean error = reply.body.isJsonObject() && reply.body.getAsJsonObject().has("apiError");
        System.out.println(method + " " + path + " " + type + (error ? " -> " + reply.body : ""));
        System.out.flush();
        sendJson(exchange, 200, envelope(reply.body));
    }

    private static JsonArray envelope(JsonElement body) {
        JsonArray array = new JsonArray();
        array.add(body);
        return array;
    }

    static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, JSON, json.toString().getBytes(UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            query.put(name, value);
        }
        return query;
    }

    private static Map<String, String> parseCookies(HttpExchange exchange) {
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return cookies;
        }
        for (String header : headers) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }
}
