package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Service requests and tickets (VTKTicketServices.svc): the ticket statuses, the signed-in user's
 * tickets of one status, the request groups with their requests, a request's parameter fields,
 * creating a ticket and adding a comment to one. Seed: seed-tickets.json (ticketStatuses,
 * ticketGroups, ticketParams keyed by request id, tickets keyed by login). A ticket keeps its
 * comments (Comments: Date, Text); its Discussion is built from them when it is read.
 */
public final class TicketEndpoints implements Endpoints {

    private static final String BASE = "/VTKTicketServices.svc/user/tk";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final double LOOKUP = 18;
    private static final String NEW_STATUS = "ABERTA";

    @Override
    public void register(Router router) {
        router.get(BASE + "/status", this::statuses);
        router.get(BASE + "/tickets/{status}", this::tickets);
        router.get(BASE + "/groups", this::groups);
        router.get(BASE + "/{request}/params", this::params);
        router.post(BASE + "/create", this::create);
        router.post(BASE + "/tickets/add", this::addComment);
    }

    private Reply statuses(Request request) {
        JsonObject json = success();
        synchronized (request.store()) {
            json.add("Status", section(request, "ticketStatuses").deepCopy());
        }
        return Reply.ok(json);
    }

    /** The user's tickets whose Status is the key in the path, newest first. */
    private Reply tickets(Request request) {
        String status = request.pathParam("status");
        JsonArray result = new JsonArray();
        synchronized (request.store()) {
            JsonArray own = userTickets(request, false);
            for (int i = own.size() - 1; i >= 0; i--) {
                JsonObject ticket = own.get(i).getAsJsonObject();
                if (status.equalsIgnoreCase(ticket.get("Status").getAsString())) {
                    result.add(shown(ticket));
                }
            }
        }
        JsonObject json = success();
        json.add("Tickets", result);
        return Reply.ok(json);
    }

    private Reply groups(Request request) {
        JsonObject json = new JsonObject();
        synchronized (request.store()) {
            json.add("Groups", section(request, "ticketGroups").deepCopy());
        }
        return Reply.ok(json);
    }

    /** The parameter fields of a request type; none when the type has no fields. */
    private Reply params(Request request) {
        String id = request.pathParam("request");
        synchronized (request.store()) {
            if (findRequest(request, id) == null) {
                return Reply.ok(Router.error("Solicitação não encontrada."));
            }
            JsonObject json = success();
            json.add("Fields", fields(request, id).deepCopy());
            return Reply.ok(json);
        }
    }

    /** Checks the ticket against its request type and fields, then stores it as a new open ticket. */
    private Reply create(Request request) {
        JsonObject sent = request.json().getAsJsonObject();
        String typeId = text(sent, "TicketTypeId");
        synchronized (request.store()) {
            JsonObject type = findRequest(request, typeId);
            if (type == null) {
                return Reply.ok(Router.error("Solicitação não encontrada."));
            }
            String justification = text(sent, "JustificationText").trim();
            if (type.get("JustificationRequired").getAsDouble() == 1 && justification.isEmpty()) {
                return Reply.ok(Router.error("Informe a justificativa."));
            }
            JsonObject place = null;
            JsonArray places = type.getAsJsonArray("DeliveryPlaces");
            if (places.size() > 0) {
                String placeId = sent.has("DeliveryPlace") && sent.get("DeliveryPlace").isJsonObject()
                        ? text(sent.getAsJsonObject("DeliveryPlace"), "Id") : "";
                place = byKey(places, "Id", placeId);
                if (place == null) {
                    return Reply.ok(Router.error("Informe o local da entrega."));
                }
            }
            // The sent values by field id; each field is sent once.
            Map<String, String> values = new LinkedHashMap<>();
            if (sent.has("Parameters") && sent.get("Parameters").isJsonArray()) {
                for (JsonElement element : sent.getAsJsonArray("Parameters")) {
                    String fieldId = text(element.getAsJsonObject(), "Id");
                    if (values.put(fieldId, text(element.getAsJsonObject(), "Value")) != null) {
                        return Reply.ok(Router.error("O campo " + fieldId + " foi enviado mais de uma vez."));
                    }
                }
            }
            StringBuilder text = new StringBuilder(type.get("Name").getAsString());
            if (place != null) {
                text.append("\nLocal da entrega: ").append(place.get("Name").getAsString());
            }
            JsonArray parameters = new JsonArray();
            for (JsonElement element : fields(request, typeId)) {
                JsonObject field = element.getAsJsonObject();
                String value = values.containsKey(field.get("Id").getAsString())
                        ? values.get(field.get("Id").getAsString()) : field.get("Value").getAsString();
                boolean lookup = field.get("Type").getAsDouble() == LOOKUP;
                boolean empty = value.trim().isEmpty() || (lookup && "-1".equals(value));
                String name = field.get("Name").getAsString();
                if (empty && field.get("Required").getAsDouble() == 1) {
                    return Reply.ok(Router.error("O campo \"" + name + "\" deve ser informado."));
                }
                String shown = value;
                if (lookup && !empty) {
                    JsonObject choice = byKey(field.getAsJsonArray("LookupValues"), "Key", value);
                    if (choice == null) {
                        return Reply.ok(Router.error("Valor inválido para o campo \"" + name + "\"."));
                    }
                    shown = choice.get("Value").getAsString();
                }
                JsonObject parameter = new JsonObject();
                parameter.addProperty("Id", field.get("Id").getAsString());
                parameter.addProperty("Name", name);
                parameter.addProperty("Value", empty ? "" : value);
                parameter.add("Type", field.get("Type"));
                parameters.add(parameter);
                if (!empty && field.get("Visible").getAsDouble() == 1) {
                    text.append('\n').append(name).append(": ").append(shown);
                }
            }
            if (!justification.isEmpty()) {
                text.append("\nJustificativa: ").append(justification);
            }
            long id = nextId(request);
            JsonObject ticket = new JsonObject();
            ticket.addProperty("Id", String.valueOf(id));
            ticket.addProperty("IdUI", String.format("%d/%06d", LocalDateTime.now().getYear(), id));
            ticket.addProperty("Name", type.get("Name").getAsString());
            ticket.addProperty("TicketTypeId", typeId);
            ticket.addProperty("Status", NEW_STATUS);
            ticket.addProperty("CurrentStep", "Aguardando atendimento");
            ticket.addProperty("OpenDate", LocalDateTime.now().format(ISO));
            ticket.add("ClosingDate", null);
            ticket.addProperty("Request", text.toString());
            ticket.add("Solution", null);
            ticket.addProperty("AllowInteraction", 1);
            ticket.add("DeliveryPlace", place != null ? place.deepCopy() : null);
            ticket.addProperty("JustificationText", justification);
            ticket.add("Parameters", parameters);
            ticket.add("Comments", new JsonArray());
            userTickets(request, true).add(ticket);
            JsonObject json = success();
            json.addProperty("Message", "Solicitação " + ticket.get("IdUI").getAsString() + " registrada com sucesso.");
            return Reply.ok(json);
        }
    }

    /** Adds a comment to one of the user's tickets that still allows interaction. */
    private Reply addComment(Request request) {
        JsonObject sent = request.json().getAsJsonObject();
        String text = text(sent, "Text").trim();
        synchronized (request.store()) {
            JsonObject ticket = byKey(userTickets(request, false), "Id", text(sent, "TicketId"));
            if (ticket == null) {
                return Reply.ok(Router.error("Solicitação não encontrada."));
            }
            if (ticket.get("AllowInteraction").getAsDouble() != 1) {
                return Reply.ok(Router.error("Esta solicitação não aceita comentários."));
            }
            if (text.isEmpty()) {
                return Reply.ok(Router.error("Informe o texto do comentário."));
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("Date", LocalDateTime.now().format(ISO));
            comment.addProperty("Text", text);
            ticket.getAsJsonArray("Comments").add(comment);
            JsonArray result = new JsonArray();
            result.add(shown(ticket));
            JsonObject json = success();
            json.add("Tickets", result);
            return Reply.ok(json);
        }
    }

    /** The ticket as the app reads it: its comments become the Discussion text, one per line. */
    private static JsonObject shown(JsonObject ticket) {
        JsonObject copy = ticket.deepCopy();
        JsonArray comments = (JsonArray) copy.remove("Comments");
        StringBuilder discussion = new StringBuilder();
        for (JsonElement element : comments != null ? comments : new JsonArray()) {
            JsonObject comment = element.getAsJsonObject();
            if (discussion.length() > 0) {
                discussion.append('\n');
            }
            discussion.append(LocalDateTime.parse(comment.get("Date").getAsString(), ISO).format(SHOWN))
                    .append(": ").append(comment.get("Text").getAsString());
        }
        copy.addProperty("Discussion", discussion.length() > 0 ? discussion.toString() : null);
        return copy;
    }

    private static JsonArray userTickets(Request request, boolean create) {
        JsonObject byLogin = section(request, "tickets").getAsJsonObject();
        JsonArray own = byLogin.getAsJsonArray(request.user().login);
        if (own == null) {
            own = new JsonArray();
            if (create) {
                byLogin.add(request.user().login, own);
            }
        }
        return own;
    }

    private static long nextId(Request request) {
        long max = 0;
        for (Map.Entry<String, JsonElement> entry : section(request, "tickets").getAsJsonObject().entrySet()) {
            for (JsonElement ticket : entry.getValue().getAsJsonArray()) {
                max = Math.max(max, Long.parseLong(ticket.getAsJsonObject().get("Id").getAsString()));
            }
        }
        return max + 1;
    }

    private static JsonObject findRequest(Request request, String id) {
        for (JsonElement group : section(request, "ticketGroups").getAsJsonArray()) {
            JsonObject child = byKey(group.getAsJsonObject().getAsJsonArray("Childs"), "Id", id);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static JsonArray fields(Request request, String id) {
        JsonArray fields = section(request, "ticketParams").getAsJsonObject().getAsJsonArray(id);
        return fields != null ? fields : new JsonArray();
    }

    private static JsonElement section(Request request, String name) {
        return request.store().section(name);
    }

    private static JsonObject byKey(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static JsonObject success() {
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        return json;
    }
}
