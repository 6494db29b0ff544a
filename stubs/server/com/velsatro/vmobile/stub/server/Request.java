package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** One incoming request: method, path, path and query parameters, headers, body, signed-in user. */
public final class Request {

    private final HttpExchange exchange;
    private final byte[] body;
    private final Map<String, String> query;
    final Map<String, String> pathParams = new HashMap<>();
    User user;
    final Store store;

    Request(HttpExchange exchange, Store store) throws IOException {
        this.exchange = exchange;
        this.store = store;
        this.body = readAll(exchange.getRequestBody());
        this.query = parseQuery(exchange.getRequestURI().getRawQuery());
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** A {name} segment of the route's pattern. */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    /** A query parameter, decoded; null when absent. */
    public String query(String name) {
        return query.get(name);
    }

    /** A request header (names are case-insensitive); null when absent. */
    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The token the app sends, in the tk or token header. */
    public String token() {
        String token = header("tk");
        return token != null ? token : header("token");
    }

    public byte[] bodyBytes() {
        return body;
    }

    public String body() {
        return new String(body, Store.UTF8);
    }

    /** The body parsed as JSON. */
    public JsonElement json() {
        return new JsonParser().parse(body());
    }

    /** The user the token belongs to (null only on open routes). */
    public User user() {
        return user;
    }

    public Store store() {
        return store;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
