/*
 * Handlers registered by register read and change the signed-in login's coaching pages, which are
 * mutable JSON objects held in the store's "coaching" section, so each handler works on them under
 * the store's lock. A login with no coaching entry, or a missing page, is answered with status 200
 * and an error body, while a missing upload, an invalid photo position and an unknown video or
 * file get 400 or 404. An uploaded image is kept Base64-encoded under a random UUID in
 * "coachingFiles", and its photo entry keeps that UUID as FileId, which shown turns into a URL
 * under /files/coaching/ built from the request's Host header. removePhoto deletes both the photo
 * entry and its image.
 */
package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/**
 * The student's coaching pages (/api/unc): the presentation, dreams (text and photo slots),
 * difficulties (one photo per position), organization (arrangement videos) and allies, with the
 * writes those pages make. Seed: seed-coaching.json ("coaching" keyed by login, each page's
 * videos by id in "coachingVideos", images in "coachingFiles" as Base64).
 *
 * Also two plain stand-ins for outside hosts, open as those hosts are: the video host's
 * /video/{id}/config (the streams the vimeoextractor stand-in reads) with the small stream file
 * (coaching-video.mp4, the same clip for every quality), and the image host that serves each
 * photo at an unguessable URL, as Picasso loads it without the app's token.
 */
public final class CoachingEndpoints implements Endpoints {

    private static final String BASE = "/api/unc";
    private static final String FILES = "/files/coaching/";
    private static final String VIDEO_FILE = "stubs/server/coaching-video.mp4";

    @Override
    public void register(Router router) {
        router.get(BASE + "/presentation", request -> page(request, "presentation"));
        router.get(BASE + "/mydreams", this::dreams);
        router.post(BASE + "/mydreams/text", this::dreamText);
        router.post(BASE + "/mydreams/photo", this::uploadDreamPhoto);
        router.delete(BASE + "/mydreams/photo/{id}", request -> deletePhoto(request, "dreams"));
        router.get(BASE + "/mydifficulties", this::difficulties);
        router.post(BASE + "/mydifficulties/upload", this::uploadDifficultyPhoto);
        router.delete(BASE + "/mydifficulties/{id}", request -> deletePhoto(request, "difficulties"));
        router.get(BASE + "/myorganization", request -> page(request, "organization"));
        router.get(BASE + "/myallies", this::allies);
        router.put(BASE + "/myallies/create", this::saveAlly);
        router.delete(BASE + "/myallies/{id}", this::deleteAlly);
        router.addOpen("GET", "/video/{id}/config", this::videoConfig);
        router.addOpen("GET", "/video/{id}/{stream}", this::videoStream);
        router.addOpen("GET", FILES + "{file}", this::file);
    }

    // region pages

    /** A page with only its text and videos (presentation, organization). */
    private Reply page(Request request, String name) {
        synchronized (request.store()) {
            JsonObject page = page(request.store(), request.user(), name);
            if (page == null) {
                return Reply.ok(Router.error("Coaching não disponível para este usuário."));
            }
            return Reply.ok(head(request, page));
        }
    }

    /** The dreams page: texts, videos and every photo slot, the filled ones first. */
    private Reply dreams(Request request) {
        synchronized (request.store()) {
            JsonObject page = page(request.store(), request.user(), "dreams");
            if (page == null) {
                return Reply.ok(Router.error("Coaching não disponível para este usuário."));
            }
            JsonObject json = head(request, page);
            json.addProperty("BoardName", page.get("BoardName").getAsString());
            json.addProperty("BoardDescription", page.get("BoardDescription").getAsString());
            JsonArray photos = new JsonArray();
            for (JsonElement photo : page.getAsJsonArray("Photos")) {
                photos.add(shown(request, photo.getAsJsonObject()));
            }
            for (int i = photos.size(); i < page.get("Slots").getAsInt(); i++) {
                photos.add(emptySlot(null));
            }
            json.add("Photos", photos);
            return Reply.ok(json);
        }
    }

    /** The difficulties page: one photo entry per position, empty where none was sent. */
    private Reply difficulties(Request request) {
        synchronized (request.store()) {
            JsonObject page = page(request.store(), request.user(), "difficulties");
            if (page == null) {
                return Reply.ok(Router.error("Coaching não disponível para este usuário."));
            }
            JsonObject json = head(request, page);
            JsonArray photos = new JsonArray();
            for (JsonElement position : page.getAsJsonArray("Positions")) {
                JsonObject photo = photoAt(page, position.getAsString());
                photos.add(photo != null ? shown(request, photo) : emptySlot(position.getAsString()));
            }
            json.add("Photos", photos);
            return Reply.ok(json);
        }
    }

    private Reply allies(Request request) {
        synchronized (request.store()) {
            JsonObject page = page(request.store(), request.user(), "allies");
            if (page == null) {
                return Reply.ok(Router.error("Coaching não disponível para este usuário."));
            }
            JsonObject json = head(request, page);
            json.add("Items", page.getAsJsonArray("Items").deepCopy());
            return Reply.ok(json);
        }
    }

    // endregion

    // region writes

    /** Saves the dream board's name and description (the app sends boardName, boardDescription). */
    private Reply dreamText(Request request) {
        JsonObject body = request.json().getAsJsonObject();
        synchronized (request.store()) {
            JsonObject page = page(request.store(), request.user(), "dreams");
            if (page == null) {
                return Reply.ok(Router.error("Coaching não disponível para este usuário."));
            }
            page.addProperty("BoardName", text(body, "BoardName"));
            page.addProperty("BoardDescription", text(body, "BoardDescription"));
        }
        return Reply.ok(success());
    }

    /** Stores the sent image in the first free dream slot. */
    private Reply uploadDreamPhoto(Request request) {
        Upload upload = Upload.read(request);
        if (upload == null) {
            return Reply.status(400, Router.error("Envie uma imagem."));
        }
        synchronized (request.store()) {
            JsonObject page = page(request.store(), request.user(), "dreams");
            if (page == null) {
                return Reply.ok(Router.error("Coaching não disponível para este usuário."));
            }
            JsonArray photos = page.getAsJsonArray("Photos");
            if (photos.size() >= page.get("Slots").getAsInt()) {
                return Reply.ok(Router.error("Todos os espaços de fotos já estão ocupados."));
            }
            JsonObject photo = storePhoto(request.store(), upload, null);
            photos.add(photo);
            return Reply.ok(uploaded(request, photo));
        }
    }

    /** Stores the sent image at the PhotoPosition of the query, replacing the one there. */
    private Reply uploadDifficultyPhoto(Request request) {
        String position = request.query("PhotoPosition");
        Upload upload = Upload.read(request);
        if (upload == null) {
            return Reply.status(400, Router.error("Envie uma imagem."));
        }
        synchronized (request.store()) {
            JsonObject page = page(request.store(), request.user(), "difficulties");
            if (page == null) {
                return Reply.ok(Router.error("Coaching não disponível para este usuário."));
            }
            if (position == null || !page.getAsJsonArray("Positions").contains(new JsonPrimitive(position))) {
                return Reply.status(400, Router.error("Posição da foto inválida."));
            }
            JsonObject old = photoAt(page, position);
            if (old != null) {
                removePhoto(request.store(), page, old.get("PhotoId").getAsString());
            }
            JsonObject photo = storePhoto(request.store(), upload, position);
            page.getAsJsonArray("Photos").add(photo);
            return Reply.ok(uploaded(request, photo));
        }
    }

    private Reply deletePhoto(Request request, String pageName) {
        synchronized (request.store()) {
            JsonObject page = page(request.store(), request.user(), pageName);
            if (page == null || !removePhoto(request.store(), page, request.pathParam("id"))) {
                return Reply.ok(Router.error("Foto não encontrada."));
            }
        }
        return Reply.ok(success());
    }

    /**
     * Creates an ally (no AllieId) or changes the one with the AllieId. The app sends the ally's
     * fields as nameAllie, familyLink, phone, email and allieId.
     */
    private Reply saveAlly(Request request) {
        JsonObject body = request.json().getAsJsonObject();
        String name = text(body, "NameAllie").trim();
        if (name.isEmpty()) {
            return Reply.ok(Router.error("Informe o nome do aliado."));
        }
        String id = text(body, "AllieId");
        synchronized (request.store()) {
            JsonObject page = page(request.store(), request.user(), "allies");
            if (page == null) {
                return Reply.ok(Router.error("Coaching não disponível para este usuário."));
            }
            JsonObject ally;
            if (id.isEmpty()) {
                ally = new JsonObject();
                ally.addProperty("AllieId", "AL-" + UUID.randomUUID().toString().substring(0, 8));
                page.getAsJsonArray("Items").add(ally);
            } else {
                ally = ally(page, id);
                if (ally == null) {
                    return Reply.ok(Router.error("Aliado não encontrado."));
                }
            }
            ally.addProperty("NameAllie", name);
            ally.addProperty("FamilyLink", text(body, "FamilyLink"));
            ally.addProperty("Phone", text(body, "Phone"));
            ally.addProperty("Email", text(body, "Email"));
        }
        return Reply.ok(success());
    }

    private Reply deleteAlly(Request request) {
        synchronized (request.store()) {
            JsonObject page = page(request.store(), request.user(), "allies");
            JsonObject ally = page == null ? null : ally(page, request.pathParam("id"));
            if (ally == null) {
                return Reply.ok(Router.error("Aliado não encontrado."));
            }
            page.getAsJsonArray("Items").remove(ally);
        }
        return Reply.ok(success());
    }

    // endregion

    // region outside hosts (open)

    /** The video's streams by quality, each pointing at the stream file on this server. */
    private Reply videoConfig(Request request) {
        String id = request.pathParam("id");
        synchronized (request.store()) {
            JsonObject video = video(request.store(), id);
            if (video == null) {
                return Reply.status(404, Router.error("Vídeo não encontrado."));
            }
            JsonObject streams = new JsonObject();
            for (JsonElement quality : video.getAsJsonArray("Streams")) {
                streams.addProperty(quality.getAsString(), host(request) + "/video/" + id + "/" + quality.getAsString() + ".mp4");
            }
            JsonObject json = new JsonObject();
            json.add("streams", streams);
            return Reply.ok(json);
        }
    }

    private Reply videoStream(Request request) throws IOException {
        String id = request.pathParam("id");
        String stream = request.pathParam("stream");
        synchronized (request.store()) {
            JsonObject video = video(request.store(), id);
            if (video == null || !stream.endsWith(".mp4")
                    || !video.getAsJsonArray("Streams").contains(new JsonPrimitive(stream.substring(0, stream.length() - 4)))) {
                return Reply.status(404, Router.error("Vídeo não encontrado."));
            }
        }
        return Reply.bytes(200, Files.readAllBytes(Paths.get(VIDEO_FILE)), "video/mp4");
    }

    private Reply file(Request request) {
        synchronized (request.store()) {
            JsonElement file = files(request.store()).get(request.pathParam("file"));
            if (file == null) {
                return Reply.status(404, Router.error("Arquivo não encontrado."));
            }
            return Reply.bytes(200, Base64.getDecoder().decode(file.getAsJsonObject().get("Data").getAsString()),
                    file.getAsJsonObject().get("Type").getAsString());
        }
    }

    // endregion

    // region helpers

    private static JsonObject page(Store store, User user, String name) {
        JsonElement pages = store.section("coaching").getAsJsonObject().get(user.login);
        return pages == null ? null : pages.getAsJsonObject().getAsJsonObject(name);
    }

    /** Success, Id, Text and the page's videos as the app reads them. */
    private static JsonObject head(Request request, JsonObject page) {
        JsonObject json = success();
        if (page.has("Id")) {
            json.addProperty("Id", page.get("Id").getAsString());
        }
        json.addProperty("Text", page.get("Text").getAsString());
        JsonArray videos = new JsonArray();
        for (JsonElement id : page.getAsJsonArray("Videos")) {
            JsonObject video = video(request.store(), id.getAsString());
            JsonObject shown = new JsonObject();
            shown.addProperty("Url", host(request) + "/video/" + id.getAsString());
            shown.addProperty("VideoThumb", host(request) + FILES + video.get("Thumb").getAsString());
            videos.add(shown);
        }
        json.add("Videos", videos);
        return json;
    }

    private static JsonObject video(Store store, String id) {
        for (JsonElement video : store.section("coachingVideos").getAsJsonArray()) {
            if (video.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return video.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject files(Store store) {
        return store.section("coachingFiles").getAsJsonObject();
    }

    private static JsonObject photoAt(JsonObject page, String position) {
        for (JsonElement photo : page.getAsJsonArray("Photos")) {
            if (position.equals(photo.getAsJsonObject().get("PhotoPosition").getAsString())) {
                return photo.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ally(JsonObject page, String id) {
        for (JsonElement ally : page.getAsJsonArray("Items")) {
            if (ally.getAsJsonObject().get("AllieId").getAsString().equals(id)) {
                return ally.getAsJsonObject();
            }
        }
        return null;
    }

    /** A stored photo as the app reads it, with the URL its image is served at. */
    private static JsonObject shown(Request request, JsonObject photo) {
        JsonObject json = new JsonObject();
        json.addProperty("PhotoId", photo.get("PhotoId").getAsString());
        json.addProperty("PhotoFileName", photo.get("PhotoFileName").getAsString());
        if (photo.has("PhotoPosition")) {
            json.addProperty("PhotoPosition", photo.get("PhotoPosition").getAsString());
        }
        json.addProperty("PhotoUrl", host(request) + FILES + photo.get("FileId").getAsString());
        json.addProperty("Success", true);
        return json;
    }

    private static JsonObject emptySlot(String position) {
        JsonObject json = new JsonObject();
        json.addProperty("PhotoId", "");
        if (position != null) {
            json.addProperty("PhotoPosition", position);
        }
        json.add("PhotoUrl", JsonNull.INSTANCE);
        return json;
    }

    private static JsonObject storePhoto(Store store, Upload upload, String position) {
        String fileId = UUID.randomUUID().toString();
        JsonObject file = new JsonObject();
        file.addProperty("Type", upload.type());
        file.addProperty("Data", Base64.getEncoder().encodeToString(upload.data));
        files(store).add(fileId, file);
        JsonObject photo = new JsonObject();
        photo.addProperty("PhotoId", "P-" + fileId.substring(0, 8));
        photo.addProperty("PhotoFileName", upload.fileName);
        if (position != null) {
            photo.addProperty("PhotoPosition", position);
        }
        photo.addProperty("FileId", fileId);
        return photo;
    }

    /** Removes the photo with this id from the page and its image from the files; false when absent. */
    private static boolean removePhoto(Store store, JsonObject page, String photoId) {
        JsonArray photos = page.getAsJsonArray("Photos");
        for (JsonElement photo : photos) {
            if (photo.getAsJsonObject().get("PhotoId").getAsString().equals(photoId)) {
                photos.remove(photo);
                files(store).remove(photo.getAsJsonObject().get("FileId").getAsString());
                return true;
            }
        }
        return false;
    }

    private static JsonObject uploaded(Request request, JsonObject photo) {
        JsonObject json = success();
        json.add("Photo", shown(request, photo));
        return json;
    }

    /** A string field of the body, its name compared ignoring case; empty when absent or null. */
    private static String text(JsonObject body, String name) {
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (field.getKey().equalsIgnoreCase(name) && !field.getValue().isJsonNull()) {
                return field.getValue().getAsString();
            }
        }
        return "";
    }

    private static String host(Request request) {
        return "http://" + request.header("Host");
    }

    private static JsonObject success() {
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        return json;
    }

    /** The file part of a multipart/form-data body (the part with a filename). */
    private static final class Upload {
        final String fileName;
        final byte[] data;

        private Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        String type() {
            return fileName.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        }

        /** The first part that carries a non-empty file, or null. */
        static Upload read(Request request) {
            String contentType = request.header("Content-Type");
            int at = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (at < 0) {
                return null;
            }
            String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
            // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
            String body = new String(request.bodyBytes(), StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            int start = body.indexOf(delimiter);
            while (start >= 0) {
                int headersStart = start + delimiter.length() + 2;
                int headersEnd = body.indexOf("\r\n\r\n", headersStart);
                int next = body.indexOf("\r\n" + delimiter, headersStart);
                if (headersEnd < 0 || next < 0) {
                    return null;
                }
                String headers = body.substring(headersStart, headersEnd);
                int name = headers.indexOf("filename=\"");
                if (name >= 0 && next > headersEnd + 4) {
                    String fileName = headers.substring(name + 10, headers.indexOf('"', name + 10));
                    return new Upload(fileName, body.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
                }
                start = next + 2;
            }
            return null;
        }
    }

    // endregion
}
