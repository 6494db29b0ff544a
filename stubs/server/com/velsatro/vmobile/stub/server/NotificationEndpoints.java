package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsatro.pushstub.PushService;

/**
 * The push notification service (vpnservice.svc): the user's devices and their category settings,
 * the user's messages (read flag, delete) and a teacher's notice to a class. A message stored for a
 * user is delivered through the push service stand-in to each of the user's devices that has its
 * category enabled.
 *
 * Seed sections: pushCategories, pushDevices (per token: owner login and disabled category ids),
 * pushMessages (per login; Payload is kept as an object and sent as a JSON string), classStudents
 * (CodTurmaDisc to student logins) and classNotices (the notices teachers sent).
 */
public final class NotificationEndpoints implements Endpoints {

    /** The category of a teacher's notice to a class. */
    static final int TEACHER_NOTICE_CATEGORY = 6;

    @Override
    public void register(Router router) {
        router.post("/vpnservice.svc/setdevicetoken", this::setDeviceToken);
        router.get("/vpnservice.svc/mydevice", this::myDevice);
        router.post("/vpnservice.svc/updatedevice", this::updateDevice);
        router.get("/vpnservice.svc/mymessages", this::myMessages);
        router.post("/vpnservice.svc/setnotificationread", this::setRead);
        router.post("/vpnservice.svc/deletenotification", this::delete);
        router.post("/vpnservice.svc/notifyclass", this::notifyClass);
    }

    /** Registers the device token for the signed-in user; a known token changes owner. */
    private Reply setDeviceToken(Request request) {
        JsonObject body = request.json().getAsJsonObject();
        String token = string(body, "TokenId");
        if (token == null || token.isEmpty()) {
            return Reply.status(400, Router.error("Token do dispositivo não informado."));
        }
        if (!request.user().login.equalsIgnoreCase(string(body, "UserIdentifier"))) {
            return Reply.status(403, Router.error("O dispositivo só pode ser registrado para o próprio usuário."));
        }
        Store store = request.store();
        synchronized (store) {
            JsonObject device = findDevice(store, token);
            if (device == null) {
                device = new JsonObject();
                device.addProperty("TokenId", token);
                device.add("Disabled", new JsonArray());
                devices(store).add(device);
            }
            device.addProperty("BundleId", string(body, "BundleId"));
            device.addProperty("User", request.user().login);
        }
        return success();
    }

    /** The device's settings: every category with Enabled unless the device turned it off. */
    private Reply myDevice(Request request) {
        Store store = request.store();
        synchronized (store) {
            JsonObject device = ownDevice(request, request.query("token"));
            if (device == null) {
                return Reply.status(404, Router.error("Dispositivo não encontrado."));
            }
            JsonArray categories = new JsonArray();
            for (JsonElement element : store.section("pushCategories").getAsJsonArray()) {
                JsonObject category = element.getAsJsonObject().deepCopy();
                category.addProperty("Enabled", !device.getAsJsonArray("Disabled").contains(category.get("PushCategoryId")));
                categories.add(category);
            }
            JsonObject json = new JsonObject();
            json.addProperty("TokenId", string(device, "TokenId"));
            json.addProperty("BundleId", string(device, "BundleId"));
            json.add("Categories", categories);
            return Reply.ok(json);
        }
    }

    /** Keeps the categories the device turned off; unknown category ids are refused. */
    private Reply updateDevice(Request request) {
        JsonObject body = request.json().getAsJsonObject();
        Store store = request.store();
        synchronized (store) {
            JsonObject device = ownDevice(request, string(body, "TokenId"));
            if (device == null) {
                return Reply.status(404, Router.error("Dispositivo não encontrado."));
            }
            if (!body.has("Categories") || !body.get("Categories").isJsonArray()) {
                return Reply.status(400, Router.error("Categorias não informadas."));
            }
            JsonArray disabled = new JsonArray();
            for (JsonElement element : body.getAsJsonArray("Categories")) {
                JsonObject category = element.getAsJsonObject();
                if (findCategory(store, category.get("PushCategoryId").getAsInt()) == null) {
                    return Reply.status(400, Router.error("Categoria desconhecida: " + category.get("PushCategoryId")));
                }
                if (category.has("Enabled") && !category.get("Enabled").getAsBoolean()) {
                    disabled.add(category.get("PushCategoryId"));
                }
            }
            device.add("Disabled", disabled);
        }
        return success();
    }

    /** The signed-in user's messages, oldest first, as a bare array. */
    private Reply myMessages(Request request) {
        Store store = request.store();
        JsonArray result = new JsonArray();
        synchronized (store) {
            for (JsonElement element : messages(store)) {
                JsonObject message = element.getAsJsonObject();
                if (request.user().login.equalsIgnoreCase(string(message, "User"))) {
                    result.add(wire(message));
                }
            }
        }
        return Reply.ok(result);
    }

    private Reply setRead(Request request) {
        Store store = request.store();
        synchronized (store) {
            JsonObject message = ownMessage(request);
            if (message == null) {
                return Reply.status(404, Router.error("Notificação não encontrada."));
            }
            message.addProperty("Read", true);
        }
        return success();
    }

    private Reply delete(Request request) {
        Store store = request.store();
        synchronized (store) {
            JsonObject message = ownMessage(request);
            if (message == null) {
                return Reply.status(404, Router.error("Notificação não encontrada."));
            }
            messages(store).remove(message);
        }
        return success();
    }

    /**
     * A teacher's notice to a class the teacher teaches: kept in classNotices and stored as an
     * alert message (category 6) for each student of the class, who gets it pushed.
     */
    private Reply notifyClass(Request request) {
        JsonObject body = request.json().getAsJsonObject();
        User teacher = request.user();
        String text = string(body, "Text");
        String schoolClass = string(body, "CodTurmaDisc");
        if (text == null || text.trim().isEmpty()) {
            return Reply.status(400, Router.error("A mensagem está vazia."));
        }
        if (!teaches(teacher, schoolClass)) {
            return Reply.status(403, Router.error("Você não leciona nesta turma."));
        }
        Store store = request.store();
        synchronized (store) {
            JsonObject notice = body.deepCopy();
            notice.remove("Unsent");
            notice.addProperty("Sender", teacher.login);
            store.section("classNotices").getAsJsonArray().add(notice);
            JsonElement students = store.section("classStudents").getAsJsonObject().get(schoolClass);
            if (students != null) {
                for (JsonElement student : students.getAsJsonArray()) {
                    JsonObject params = new JsonObject();
                    params.addProperty("RA", student.getAsString());
                    JsonObject payload = new JsonObject();
                    payload.addProperty("PayloadType", "AL");
                    payload.addProperty("Title", "Aviso de " + string(body, "SenderName"));
                    payload.add("P", params);
                    addMessage(store, student.getAsString(), TEACHER_NOTICE_CATEGORY, text, payload);
                }
            }
        }
        return success();
    }

    /**
     * Stores a new unread message for the login and pushes it to each of the login's devices that
     * did not turn its category off. Call while holding the store's lock.
     */
    static JsonObject addMessage(Store store, String login, int category, String alert, JsonObject payload) {
        int last = 0;
        for (JsonElement element : messages(store)) {
            last = Math.max(last, Integer.parseInt(string(element.getAsJsonObject(), "Id")));
        }
        JsonObject message = new JsonObject();
        message.addProperty("Id", String.valueOf(last + 1));
        message.addProperty("User", login);
        message.addProperty("PushCategoryId", category);
        message.addProperty("Read", false);
        message.addProperty("Alert", alert);
        message.add("Payload", payload);
        messages(store).add(message);
        String data = wire(message).toString();
        for (JsonElement element : devices(store)) {
            JsonObject device = element.getAsJsonObject();
            if (login.equalsIgnoreCase(string(device, "User"))
                    && !device.getAsJsonArray("Disabled").contains(message.get("PushCategoryId"))) {
                PushService.send(string(device, "TokenId"), data);
            }
        }
        return message;
    }

    /** A message as the app reads it: the store's fields less the owner, Payload as a JSON string. */
    private static JsonObject wire(JsonObject message) {
        JsonObject json = new JsonObject();
        json.add("Id", message.get("Id"));
        json.add("PushCategoryId", message.get("PushCategoryId"));
        json.add("Alert", message.get("Alert"));
        json.add("Read", message.get("Read"));
        json.addProperty("Payload", message.get("Payload").toString());
        return json;
    }

    private static boolean teaches(User teacher, String schoolClass) {
        if (schoolClass == null || teacher.contexts == null) {
            return false;
        }
        for (JsonElement element : teacher.contexts) {
            if (schoolClass.equals(string(element.getAsJsonObject(), "CodTurmaDisc"))) {
                return true;
            }
        }
        return false;
    }

    /** The message named by the body's Id when it belongs to the signed-in user. */
    private static JsonObject ownMessage(Request request) {
        String id = string(request.json().getAsJsonObject(), "Id");
        for (JsonElement element : messages(request.store())) {
            JsonObject message = element.getAsJsonObject();
            if (string(message, "Id").equals(id) && request.user().login.equalsIgnoreCase(string(message, "User"))) {
                return message;
            }
        }
        return null;
    }

    /** The device with this token when it belongs to the signed-in user. */
    private static JsonObject ownDevice(Request request, String token) {
        JsonObject device = findDevice(request.store(), token);
        return device != null && request.user().login.equalsIgnoreCase(string(device, "User")) ? device : null;
    }

    private static JsonObject findDevice(Store store, String token) {
        for (JsonElement element : devices(store)) {
            if (string(element.getAsJsonObject(), "TokenId").equals(token)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject findCategory(Store store, int id) {
        for (JsonElement element : store.section("pushCategories").getAsJsonArray()) {
            if (element.getAsJsonObject().get("PushCategoryId").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray messages(Store store) {
        return store.section("pushMessages").getAsJsonArray();
    }

    static JsonArray devices(Store store) {
        return store.section("pushDevices").getAsJsonArray();
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Reply success() {
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        return Reply.ok(json);
    }
}
