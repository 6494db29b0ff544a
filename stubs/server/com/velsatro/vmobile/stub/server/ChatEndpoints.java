package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chat rooms and their messages (ChatApi). Sections of seed-chat.json: "chatRooms" (each room with
 * the class it belongs to, its admin and its Members), "chatMessages" (every room's messages, in
 * the order they were sent) and "chatTyping" (the last typing mark of each member in each room).
 * A user sees only the rooms of the context in the ctx header that list the user as a member; a
 * member marked Muted (silenced by the room's admin) reads but cannot send.
 */
public final class ChatEndpoints implements Endpoints {

    /** Rooms per page of the room list. */
    static final int ROOMS_PAGE_SIZE = 10;
    /** Messages per answer when the app opens a room or asks for earlier ones. */
    static final int MESSAGES_PAGE_SIZE = 15;
    /** A typing mark counts for this long after it was set. */
    static final long TYPING_MILLIS = 10000;

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    @Override
    public void register(Router router) {
        router.get("/api/chat/rooms", this::rooms);
        router.get("/api/chat/messages", this::messages);
        router.put("/api/chat/messages", this::send);
        router.get("/api/chat/whoistyping", this::whoIsTyping);
        router.post("/api/chat/settyping", this::setTyping);
    }

    /** The rooms of the ctx header's class (and class discipline, when given) the user belongs to, one page. */
    private Reply rooms(Request request) {
        JsonObject ctx = context(request);
        if (ctx == null) {
            return Reply.status(400, Router.error("Contexto não informado."));
        }
        int page = 0;
        if (request.query("page") != null) {
            try {
                page = Integer.parseInt(request.query("page"));
            } catch (NumberFormatException e) {
                return Reply.status(400, Router.error("Página inválida."));
            }
        }
        String turma = text(ctx, "CodTurma");
        String turmaDisc = text(ctx, "CodTurmaDisc");
        List<JsonObject> mine = new ArrayList<>();
        synchronized (request.store()) {
            for (JsonElement element : section(request, "chatRooms")) {
                JsonObject room = element.getAsJsonObject();
                if (member(room, request.user().login) == null || !turma.equalsIgnoreCase(text(room, "CodTurma"))) {
                    continue;
                }
                if (!turmaDisc.isEmpty() && !turmaDisc.equalsIgnoreCase(text(room, "CodTurmaDisc"))) {
                    continue;
                }
                mine.add(room);
            }
        }
        JsonArray rooms = new JsonArray();
        for (int i = page * ROOMS_PAGE_SIZE; i >= 0 && i < mine.size() && i < (page + 1) * ROOMS_PAGE_SIZE; i++) {
            JsonObject room = mine.get(i).deepCopy();
            room.remove("Members");
            room.remove("Closed");
            rooms.add(room);
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.add("Rooms", rooms);
        return Reply.ok(json);
    }

    /**
     * A room's messages: those after the id in `after` (oldest first), the 15 before the id in
     * `before` (newest first), or else the room's 15 newest (oldest first). IsOpenRoom tells whether
     * the room still takes messages.
     */
    private Reply messages(Request request) {
        List<JsonObject> found = new ArrayList<>();
        boolean open;
        synchronized (request.store()) {
            JsonObject room = room(request, request.query("roomid"));
            if (room == null) {
                return Reply.status(404, Router.error("Sala não encontrada."));
            }
            if (member(room, request.user().login) == null) {
                return Reply.status(403, Router.error("Você não participa desta sala."));
            }
            open = !closed(room);
            int roomId = room.get("Id").getAsInt();
            for (JsonElement element : section(request, "chatMessages")) {
                JsonObject message = element.getAsJsonObject();
                if (message.get("RoomId").getAsInt() == roomId) {
                    found.add(message.deepCopy());
                }
            }
        }
        List<JsonObject> answer;
        try {
            if (request.query("after") != null) {
                int after = Integer.parseInt(request.query("after"));
                answer = new ArrayList<>();
                for (JsonObject message : found) {
                    if (message.get("Id").getAsInt() > after) {
                        answer.add(message);
                    }
                }
            } else if (request.query("before") != null) {
                int before = Integer.parseInt(request.query("before"));
                List<JsonObject> earlier = new ArrayList<>();
                for (JsonObject message : found) {
                    if (message.get("Id").getAsInt() < before) {
                        earlier.add(message);
                    }
                }
                answer = new ArrayList<>(earlier.subList(Math.max(0, earlier.size() - MESSAGES_PAGE_SIZE), earlier.size()));
                Collections.reverse(answer);
            } else {
                answer = found.subList(Math.max(0, found.size() - MESSAGES_PAGE_SIZE), found.size());
            }
        } catch (NumberFormatException e) {
            return Reply.status(400, Router.error("Mensagem de referência inválida."));
        }
        JsonArray messages = new JsonArray();
        for (JsonObject message : answer) {
            messages.add(message);
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.addProperty("IsOpenRoom", open);
        json.add("Messages", messages);
        return Reply.ok(json);
    }

    /**
     * Stores a member's message ({roomId, type, data}) in an open room, where every member reads it,
     * and answers it with its new id.
     */
    private Reply send(Request request) {
        JsonObject body = body(request);
        if (body == null) {
            return Reply.status(400, Router.error("Mensagem inválida."));
        }
        String data = text(body, "data");
        if (data.trim().isEmpty()) {
            return Reply.status(400, Router.error("A mensagem está vazia."));
        }
        String type = text(body, "type");
        JsonObject message = new JsonObject();
        synchronized (request.store()) {
            JsonObject room = room(request, text(body, "roomId"));
            if (room == null) {
                return Reply.status(404, Router.error("Sala não encontrada."));
            }
            JsonObject member = member(room, request.user().login);
            if (member == null) {
                return Reply.status(403, Router.error("Você não participa desta sala."));
            }
            if (closed(room)) {
                return Reply.status(409, Router.error("A sala está encerrada."));
            }
            if (member.has("Muted") && member.get("Muted").getAsBoolean()) {
                return Reply.status(403, Router.error("Você não pode enviar mensagens nesta sala."));
            }
            JsonArray messages = section(request, "chatMessages");
            int id = 0;
            for (JsonElement element : messages) {
                id = Math.max(id, element.getAsJsonObject().get("Id").getAsInt());
            }
            message.addProperty("Id", id + 1);
            message.addProperty("RoomId", room.get("Id").getAsInt());
            message.addProperty("Message", data);
            message.addProperty("Type", type.isEmpty() ? "text" : type);
            message.addProperty("Name", name(member, request.user()));
            message.addProperty("CreatedOn", LocalDateTime.now().format(DATE));
            message.addProperty("CreatedBy", request.user().login);
            messages.add(message);
            // whoever sent a message has stopped typing it
            JsonObject mark = typingMark(request, room.get("Id").getAsInt(), request.user().login);
            if (mark != null) {
                section(request, "chatTyping").remove(mark);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.add("Message", message.deepCopy());
        return Reply.ok(json);
    }

    /** Sets the user's typing mark in the room of the body's Id to now. */
    private Reply setTyping(Request request) {
        JsonObject body = body(request);
        if (body == null) {
            return Reply.status(400, Router.error("Sala não informada."));
        }
        synchronized (request.store()) {
            JsonObject room = room(request, text(body, "Id"));
            if (room == null) {
                return Reply.status(404, Router.error("Sala não encontrada."));
            }
            JsonObject member = member(room, request.user().login);
            if (member == null) {
                return Reply.status(403, Router.error("Você não participa desta sala."));
            }
            int roomId = room.get("Id").getAsInt();
            JsonObject mark = typingMark(request, roomId, request.user().login);
            if (mark == null) {
                mark = new JsonObject();
                mark.addProperty("RoomId", roomId);
                mark.addProperty("Login", request.user().login);
                section(request, "chatTyping").add(mark);
            }
            mark.addProperty("Name", name(member, request.user()));
            mark.addProperty("At", System.currentTimeMillis());
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        return Reply.ok(json);
    }

    /** The member other than the asker who set a typing mark in the room most recently, within the last seconds. */
    private Reply whoIsTyping(Request request) {
        JsonObject typing = null;
        synchronized (request.store()) {
            JsonObject room = room(request, request.query("roomid"));
            if (room == null) {
                return Reply.status(404, Router.error("Sala não encontrada."));
            }
            if (member(room, request.user().login) == null) {
                return Reply.status(403, Router.error("Você não participa desta sala."));
            }
            long since = System.currentTimeMillis() - TYPING_MILLIS;
            int roomId = room.get("Id").getAsInt();
            for (JsonElement element : section(request, "chatTyping")) {
                JsonObject mark = element.getAsJsonObject();
                if (mark.get("RoomId").getAsInt() != roomId || mark.get("Login").getAsString().equalsIgnoreCase(request.user().login)) {
                    continue;
                }
                long at = mark.get("At").getAsLong();
                if (at >= since && (typing == null || at > typing.get("At").getAsLong())) {
                    typing = mark;
                }
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        if (typing != null) {
            JsonObject user = new JsonObject();
            user.addProperty("Name", typing.get("Name").getAsString());
            json.add("User", user);
        }
        return Reply.ok(json);
    }

    private static JsonArray section(Request request, String name) {
        return request.store().section(name).getAsJsonArray();
    }

    private static JsonObject room(Request request, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement element : section(request, "chatRooms")) {
            JsonObject room = element.getAsJsonObject();
            if (room.get("Id").getAsString().equals(id.trim())) {
                return room;
            }
        }
        return null;
    }

    /** The room's member entry of this login, or null. */
    private static JsonObject member(JsonObject room, String login) {
        for (JsonElement element : room.getAsJsonArray("Members")) {
            if (element.getAsJsonObject().get("Login").getAsString().equalsIgnoreCase(login)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean closed(JsonObject room) {
        return room.has("Closed") && room.get("Closed").getAsBoolean();
    }

    private static String name(JsonObject member, User user) {
        return member.has("Name") ? member.get("Name").getAsString() : user.name;
    }

    private static JsonObject typingMark(Request request, int roomId, String login) {
        for (JsonElement element : section(request, "chatTyping")) {
            JsonObject mark = element.getAsJsonObject();
            if (mark.get("RoomId").getAsInt() == roomId && mark.get("Login").getAsString().equalsIgnoreCase(login)) {
                return mark;
            }
        }
        return null;
    }

    /** The ctx header (the app's UserContext as JSON), or null when missing or not JSON. */
    private static JsonObject context(Request request) {
        String ctx = request.header("ctx");
        try {
            return ctx == null ? null : new JsonParser().parse(ctx).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject body(Request request) {
        try {
            JsonElement json = request.json();
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A member of the object as text, "" when missing or null. */
    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
