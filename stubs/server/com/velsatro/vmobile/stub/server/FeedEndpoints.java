package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.net.URI;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The school's feed (FeedApi): the posts of seed-feeds.json ("feeds"), their likes ("feedLikes"),
 * comments ("feedComments") and logged shares ("feedShares"). Lists are newest first (highest id
 * first); "before" pages to older records and "after" asks for newer ones. Totals and the user's
 * own like are counted from the store at each request. People are shown through the profiles
 * (ProfileEndpoints.person). The pictures and pages the posts name on this server are served too.
 */
public final class FeedEndpoints implements Endpoints {

    /** Feeds per page; likes and comments per page. */
    static final int FEED_PAGE = 5;
    static final int LIST_PAGE = 10;

    private static final DateTimeFormatter READABLE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    @Override
    public void register(Router router) {
        router.get("/api/feed", this::feeds);
        router.post("/api/feed", this::like);
        router.delete("/api/feed", this::unlike);
        router.get("/api/feed/likes", this::likes);
        router.get("/api/feed/comments", this::comments);
        router.put("/api/feed/comments", this::addComment);
        router.put("/api/feed/shared", this::logShare);
        // Loaded by the image library and the browser, which send no token.
        router.addOpen("GET", "/escola/{page}", this::media);
        router.addOpen("GET", "/escola/{folder}/{name}", this::media);
    }

    private Reply feeds(Request request) {
        Integer before = number(request.query("before"));
        Integer after = number(request.query("after"));
        if ((request.query("before") != null && before == null) || (request.query("after") != null && after == null)) {
            return Reply.status(400, Router.error("Paginação inválida."));
        }
        String login = request.user().login;
        JsonArray feeds = new JsonArray();
        synchronized (request.store()) {
            for (JsonObject feed : newestFirst(section(request, "feeds"), null)) {
                int id = feed.get("Id").getAsInt();
                if ((before != null && id >= before) || (after != null && id <= after)) {
                    continue;
                }
                // Newer feeds come all at once; the first page and older pages are cut to a page.
                if (after == null && feeds.size() == FEED_PAGE) {
                    break;
                }
                feeds.add(feedJson(request, feed, login));
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.add("Feeds", feeds);
        return Reply.ok(json);
    }

    private JsonObject feedJson(Request request, JsonObject feed, String login) {
        int id = feed.get("Id").getAsInt();
        JsonObject json = new JsonObject();
        for (String key : new String[] {"Id", "Type", "Title", "Description", "ContentURL", "ThumbnailImgURL", "MediaId", "MediaVendor", "AllowComments"}) {
            json.add(key, feed.get(key));
        }
        json.addProperty("PubDateReadable", readable(feed.get("PubDate").getAsString()));
        json.addProperty("TotalLikes", ofFeed(section(request, "feedLikes"), id).size());
        json.addProperty("TotalComments", ofFeed(section(request, "feedComments"), id).size());
        json.addProperty("UserLiked", likeOf(request, id, login) != null);
        return json;
    }

    /** A like of the signed-in user; the body carries feedId. */
    private Reply like(Request request) {
        JsonObject body = request.json().getAsJsonObject();
        Integer feedId = number(text(body, "feedId"));
        String login = request.user().login;
        synchronized (request.store()) {
            if (feedId == null || feed(request, feedId) == null) {
                return Reply.status(404, Router.error("Publicação não encontrada."));
            }
            if (likeOf(request, feedId, login) != null) {
                return Reply.status(409, Router.error("Você já curtiu esta publicação."));
            }
            JsonObject like = new JsonObject();
            like.addProperty("Id", nextId(section(request, "feedLikes")));
            like.addProperty("FeedId", feedId);
            like.addProperty("Login", login);
            like.addProperty("Date", now());
            section(request, "feedLikes").add(like);
        }
        return success();
    }

    /** Takes back the signed-in user's like; feedId comes in the query. */
    private Reply unlike(Request request) {
        Integer feedId = number(request.query("feedId"));
        synchronized (request.store()) {
            JsonObject like = feedId == null ? null : likeOf(request, feedId, request.user().login);
            if (like == null) {
                return Reply.status(404, Router.error("Curtida não encontrada."));
            }
            section(request, "feedLikes").remove(like);
        }
        return success();
    }

    private Reply likes(Request request) {
        return page(request, "feedLikes");
    }

    private Reply comments(Request request) {
        return page(request, "feedComments");
    }

    /** One page of a feed's likes or comments, newest first; feedid comes in the query. */
    private Reply page(Request request, String sectionName) {
        Integer feedId = number(request.query("feedid"));
        Integer before = number(request.query("before"));
        Integer after = number(request.query("after"));
        JsonArray items = new JsonArray();
        synchronized (request.store()) {
            if (feedId == null || feed(request, feedId) == null) {
                return Reply.status(404, Router.error("Publicação não encontrada."));
            }
            for (JsonObject record : newestFirst(section(request, sectionName), feedId)) {
                int id = record.get("Id").getAsInt();
                if ((before != null && id >= before) || (after != null && id <= after)) {
                    continue;
                }
                if (items.size() == LIST_PAGE) {
                    break;
                }
                items.add(personRecord(request, record));
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.add("Items", items);
        return Reply.ok(json);
    }

    /** A like or comment as Like and Comment read it: who, when and the comment text. */
    private JsonObject personRecord(Request request, JsonObject record) {
        JsonObject json = ProfileEndpoints.person(request, record.get("Login").getAsString());
        json.addProperty("Id", record.get("Id").getAsInt());
        json.addProperty("DateReadable", readable(record.get("Date").getAsString()));
        if (record.has("Comment")) {
            json.addProperty("Comment", record.get("Comment").getAsString());
        }
        return json;
    }

    /** Adds the signed-in user's comment; refused when blank or when the feed takes no comments. */
    private Reply addComment(Request request) {
        JsonObject body = request.json().getAsJsonObject();
        Integer feedId = number(text(body, "feedId"));
        String text = text(body, "comment");
        if (text == null || text.trim().isEmpty()) {
            return Reply.status(400, Router.error("O comentário está vazio."));
        }
        JsonObject comment = new JsonObject();
        synchronized (request.store()) {
            JsonObject feed = feedId == null ? null : feed(request, feedId);
            if (feed == null) {
                return Reply.status(404, Router.error("Publicação não encontrada."));
            }
            if (feed.has("AllowComments") && !feed.get("AllowComments").getAsBoolean()) {
                return Reply.status(403, Router.error("Esta publicação não aceita comentários."));
            }
            comment.addProperty("Id", nextId(section(request, "feedComments")));
            comment.addProperty("FeedId", feedId);
            comment.addProperty("Login", request.user().login);
            comment.addProperty("Date", now());
            comment.addProperty("Comment", text.trim());
            section(request, "feedComments").add(comment);
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.add("Comment", personRecord(request, comment));
        return Reply.ok(json);
    }

    /** Records that the signed-in user shared a feed through the named app. */
    private Reply logShare(Request request) {
        JsonObject body = request.json().getAsJsonObject();
        Integer feedId = number(text(body, "feedId"));
        String app = text(body, "ShareAppName");
        if (app == null || app.trim().isEmpty() || "null".equals(app)) {
            return Reply.status(400, Router.error("Informe o aplicativo usado."));
        }
        JsonObject shared = new JsonObject();
        synchronized (request.store()) {
            if (feedId == null || feed(request, feedId) == null) {
                return Reply.status(404, Router.error("Publicação não encontrada."));
            }
            shared.addProperty("Id", String.valueOf(nextId(section(request, "feedShares"))));
            shared.addProperty("FeedId", String.valueOf(feedId));
            shared.addProperty("ShareAppName", app);
            JsonObject record = shared.deepCopy();
            record.addProperty("Login", request.user().login);
            record.addProperty("Date", now());
            section(request, "feedShares").add(record);
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.add("Shared", shared);
        return Reply.ok(json);
    }

    /**
     * The address a post names: its thumbnail, or the content of an image post (Type 0), is a
     * square of a colour made from the post's id; its other content a page with its title.
     */
    private Reply media(Request request) throws Exception {
        synchronized (request.store()) {
            for (JsonElement element : section(request, "feeds")) {
                JsonObject feed = element.getAsJsonObject();
                int id = feed.get("Id").getAsInt();
                boolean content = request.path().equals(URI.create(feed.get("ContentURL").getAsString()).getPath());
                if (request.path().equals(URI.create(feed.get("ThumbnailImgURL").getAsString()).getPath())
                        || (content && feed.get("Type").getAsInt() == 0)) {
                    return Reply.bytes(200, Documents.png(128, new Color(id * 7919 & 0xFFFFFF)), "image/png");
                }
                if (content) {
                    return LmsEndpoints.html(200, feed.get("Title").getAsString(), "<p>" + feed.get("Description").getAsString() + "</p>");
                }
            }
        }
        return Reply.status(404, Router.error("Publicação não encontrada."));
    }

    private static JsonArray section(Request request, String name) {
        return request.store().section(name).getAsJsonArray();
    }

    private static JsonObject feed(Request request, int id) {
        for (JsonElement feed : section(request, "feeds")) {
            if (feed.getAsJsonObject().get("Id").getAsInt() == id) {
                return feed.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject likeOf(Request request, int feedId, String login) {
        for (JsonObject like : ofFeed(section(request, "feedLikes"), feedId)) {
            if (like.get("Login").getAsString().equalsIgnoreCase(login)) {
                return like;
            }
        }
        return null;
    }

    private static List<JsonObject> ofFeed(JsonArray records, int feedId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement record : records) {
            if (record.getAsJsonObject().get("FeedId").getAsInt() == feedId) {
                result.add(record.getAsJsonObject());
            }
        }
        return result;
    }

    /** The records (of one feed, when feedId is set) by descending id. */
    private static List<JsonObject> newestFirst(JsonArray records, Integer feedId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement record : records) {
            if (feedId == null || record.getAsJsonObject().get("FeedId").getAsInt() == feedId) {
                result.add(record.getAsJsonObject());
            }
        }
        result.sort((a, b) -> Integer.compare(b.get("Id").getAsInt(), a.get("Id").getAsInt()));
        return result;
    }

    private static int nextId(JsonArray records) {
        int max = 0;
        for (JsonElement record : records) {
            max = Math.max(max, Integer.parseInt(record.getAsJsonObject().get("Id").getAsString()));
        }
        return max + 1;
    }

    private static Integer number(String text) {
        try {
            return text == null ? null : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).toString();
    }

    private static String readable(String isoDate) {
        return LocalDateTime.parse(isoDate).format(READABLE);
    }

    private static Reply success() {
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        return Reply.ok(json);
    }
}
