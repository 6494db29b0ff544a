package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends each request to the route registered for its method and path. A pattern is a path whose
 * {name} segments match any one segment (read with Request.pathParam); when several routes match,
 * the one with the most literal segments wins. Every route except the open ones needs the token of
 * a signed-in user (tk or token header) and answers 401 otherwise.
 */
public final class Router implements HttpHandler {

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.open = open;
            this.handler = handler;
        }

        /** Number of literal segments when the path matches, -1 otherwise. */
        int match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return -1;
            }
            int literals = 0;
            for (int i = 0; i < segments.length; i++) {
                if (isParam(segments[i])) {
                    continue;
                }
                if (!segments[i].equalsIgnoreCase(path[i])) {
                    return -1;
                }
                literals++;
            }
            return literals;
        }

        static boolean isParam(String segment) {
            return segment.startsWith("{") && segment.endsWith("}");
        }
    }

    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    Router(Store store) {
        this.store = store;
    }

    /** A route for a signed-in user. */
    public void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    /** A route that needs no token (the sign-in). */
    public void addOpen(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    public void get(String pattern, Handler handler) {
        add("GET", pattern, handler);
    }

    public void post(String pattern, Handler handler) {
        add("POST", pattern, handler);
    }

    public void put(String pattern, Handler handler) {
        add("PUT", pattern, handler);
    }

    public void delete(String pattern, Handler handler) {
        add("DELETE", pattern, handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, error("Erro interno: " + e));
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().split("/");
        Route best = null;
        int bestLiterals = -1;
        for (Route route : routes) {
            int literals = route.match(method, path);
            if (literals > bestLiterals) {
                best = route;
                bestLiterals = literals;
            }
        }
        if (best == null) {
            return Reply.status(404, error("Recurso não encontrado: " + method + " " + exchange.getRequestURI().getPath()));
        }
        Request request = new Request(exchange, store);
        for (int i = 0; i < best.segments.length; i++) {
            if (Route.isParam(best.segments[i])) {
                String name = best.segments[i].substring(1, best.segments[i].length() - 1);
                request.pathParams.put(name, java.net.URLDecoder.decode(path[i], "UTF-8"));
            }
        }
        if (!best.open) {
            request.user = store.userForToken(request.token());
            if (request.user == null) {
                return Reply.status(401, error("Sessão expirada. Entre novamente."));
            }
        }
        return best.handler.handle(request);
    }

    /** The failure body the app's responses read: Success false and an Error text. */
    public static JsonObject error(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("Success", false);
        json.addProperty("Error", text);
        return json;
    }
}
