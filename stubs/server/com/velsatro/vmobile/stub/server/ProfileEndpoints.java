package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * The signed-in user's profile (ProfileApi) and profile photos. Profile fields live in the
 * "userProfiles" section keyed by login (seed-profiles.json); a name there overrides the user's
 * name, so people who only appear in feeds have one too. An uploaded photo is kept in the profile
 * (Base64, with a version that each upload raises) and served at /api/photo/{login}.
 */
public final class ProfileEndpoints implements Endpoints {

    @Override
    public void register(Router router) {
        router.get("/api/user/profile", this::profile);
        router.post("/api/photo/upload", this::upload);
        // Photos are fetched by the image loader, which sends no token.
        router.addOpen("GET", "/api/photo/{login}", this::photo);
    }

    private Reply profile(Request request) {
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.add("Profile", person(request, request.user().login));
        return Reply.ok(json);
    }

    /** Takes the file part of the multipart body; only a JPEG or PNG image is accepted. */
    private Reply upload(Request request) {
        byte[] image = filePart(request.header("Content-Type"), request.bodyBytes());
        if (image == null) {
            return Reply.status(400, Router.error("Nenhuma foto foi enviada."));
        }
        if (!isJpeg(image) && !isPng(image)) {
            return Reply.status(400, Router.error("A foto precisa ser uma imagem JPEG ou PNG."));
        }
        synchronized (request.store()) {
            JsonObject profile = profileRecord(request.store(), request.user().login);
            profile.addProperty("Photo", Base64.getEncoder().encodeToString(image));
            int version = profile.has("PhotoVersion") ? profile.get("PhotoVersion").getAsInt() : 0;
            profile.addProperty("PhotoVersion", version + 1);
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        return Reply.ok(json);
    }

    private Reply photo(Request request) {
        JsonObject profiles = request.store().section("userProfiles").getAsJsonObject();
        String login = request.pathParam("login");
        synchronized (request.store()) {
            if (!profiles.has(login) || !profiles.getAsJsonObject(login).has("Photo")) {
                return Reply.status(404, Router.error("Foto não encontrada."));
            }
            byte[] image = Base64.getDecoder().decode(profiles.getAsJsonObject(login).get("Photo").getAsString());
            return Reply.bytes(200, image, isPng(image) ? "image/png" : "image/jpeg");
        }
    }

    /**
     * A person as the app's TOs read them (UserName, UserInfo, UserPhoto): the profile's fields,
     * the seed user's name when the profile has none, and the URL of the current photo.
     */
    static JsonObject person(Request request, String login) {
        JsonObject person = new JsonObject();
        String name = login;
        for (User user : request.store().users()) {
            if (user.login.equalsIgnoreCase(login)) {
                name = user.name;
            }
        }
        int version = 0;
        String info = "";
        synchronized (request.store()) {
            JsonObject profile = profileRecord(request.store(), login);
            if (profile.has("UserName")) {
                name = profile.get("UserName").getAsString();
            }
            if (profile.has("UserInfo")) {
                info = profile.get("UserInfo").getAsString();
            }
            if (profile.has("PhotoVersion")) {
                version = profile.get("PhotoVersion").getAsInt();
            }
        }
        person.addProperty("UserName", name);
        person.addProperty("UserInfo", info);
        person.addProperty("UserPhoto", "http://" + request.header("Host") + "/api/photo/" + login + "?v=" + version);
        return person;
    }

    /** The login's profile record, created empty when the seed has none. Call with the store locked. */
    static JsonObject profileRecord(Store store, String login) {
        JsonObject profiles = store.section("userProfiles").getAsJsonObject();
        if (!profiles.has(login)) {
            profiles.add(login, new JsonObject());
        }
        return profiles.getAsJsonObject(login);
    }

    /** The bytes of the first part that carries a filename, or null. */
    private static byte[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.startsWith("multipart/form-data")) {
            return null;
        }
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundaryText = contentType.substring(at + 9).replace("\"", "");
        int semicolon = boundaryText.indexOf(';');
        if (semicolon >= 0) {
            boundaryText = boundaryText.substring(0, semicolon);
        }
        byte[] boundary = ("--" + boundaryText).getBytes(Store.UTF8);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(Store.UTF8), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, Store.UTF8);
            if (headers.contains("filename=")) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
                return content.toByteArray();
            }
            start = next;
        }
        return null;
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

    static boolean isJpeg(byte[] image) {
        return image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
    }

    private static boolean isPng(byte[] image) {
        return image.length > 8 && (image[0] & 0xff) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
    }
}
