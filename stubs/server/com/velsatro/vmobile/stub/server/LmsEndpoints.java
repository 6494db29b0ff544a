package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;

/**
 * Stand-in for the school's LMS web site (an outside service the app opens in its web view, at
 * the addresses external_web_access_url_1/_2 name). The web view posts "token=Verga <token>";
 * the page checks that token itself (the web view sends no header), greets the user and links the
 * user's course files from the seed section "lms" (keyed by login). A file link carries the token
 * in its tk query, since the browser that downloads it sends no header either.
 */
public final class LmsEndpoints implements Endpoints {

    private static final String PREFIX = "Verga ";

    @Override
    public void register(Router router) {
        router.addOpen("POST", "/lms/login", request -> page(request, "Ambiente Virtual"));
        router.addOpen("POST", "/lms/library", request -> page(request, "Biblioteca Virtual"));
        router.addOpen("GET", "/lms/files/{file}", this::file);
    }

    private Reply page(Request request, String title) {
        String body = request.body().trim();
        String token = body.startsWith("token=") ? body.substring("token=".length()) : "";
        token = token.startsWith(PREFIX) ? token.substring(PREFIX.length()) : "";
        User user = request.store().userForToken(token);
        if (user == null) {
            return html(401, title, "<p>Sessão inválida. Entre pelo aplicativo.</p>");
        }
        StringBuilder list = new StringBuilder("<p>Bem-vindo, ").append(user.name).append("</p><ul>");
        JsonElement files = request.store().section("lms").getAsJsonObject().get(user.login);
        if (files != null) {
            for (JsonElement element : files.getAsJsonArray()) {
                JsonObject file = element.getAsJsonObject();
                list.append("<li><a href=\"http://").append(request.header("Host")).append("/lms/files/")
                        .append(file.get("File").getAsString()).append("?tk=").append(token).append("\">")
                        .append(file.get("Title").getAsString()).append("</a></li>");
            }
        }
        return html(200, title, list.append("</ul>").toString());
    }

    private Reply file(Request request) {
        User user = request.store().userForToken(request.query("tk"));
        if (user == null) {
            return html(401, "Ambiente Virtual", "<p>Sessão inválida.</p>");
        }
        JsonElement files = request.store().section("lms").getAsJsonObject().get(user.login);
        if (files != null) {
            for (JsonElement element : files.getAsJsonArray()) {
                JsonObject file = element.getAsJsonObject();
                if (file.get("File").getAsString().equals(request.pathParam("file"))) {
                    return Reply.bytes(200, Documents.pdf(file.get("Title").getAsString(),
                            Collections.singletonList("Material de " + user.name)), "application/pdf");
                }
            }
        }
        return html(404, "Ambiente Virtual", "<p>Arquivo não encontrado.</p>");
    }

    static Reply html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return Reply.bytes(status, page.getBytes(Store.UTF8), "text/html; charset=utf-8");
    }
}
