package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The coaching planning (CoachingApi's myplanning calls, Constant.Coaching) over the "planning"
 * section of seed-planning.json: planning types and alert types, and per student login the
 * disciplines, the planning items of each discipline (an exam, a paper, an exercise list) with
 * their deadlines (EventsDeadLine), and the study events, each tied to one item. Dates are seeded
 * as days from today (OpensInDays, InDays with From/To times) and become dates the first time the
 * section is read.
 *
 * An item has at most one study event; its window runs from its opening day to its principal
 * deadline, and an event must lie inside it. Events marked External were placed by the tutor: they
 * show but the student may not change or delete them. Autoscheduling a discipline places each of
 * its unscheduled items, earliest deadline first, on the first free day (no event of the student
 * that day) from tomorrow to the day before its deadline, at the rules' StudyHour for the item's
 * WorkLoad hours.
 */
public final class PlanningEndpoints implements Endpoints {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    /** The first type of each discipline in the by-discipline view: the autoschedule row. */
    private static final String AUTO_SCHEDULE_TYPE = "-1";

    @Override
    public void register(Router router) {
        router.get("/api/unc/myplanning/{start}/{end}", this::byDates);
        router.get("/api/unc/myplanning/disc", this::newEventInfo);
        router.put("/api/unc/myplanning/events", this::saveEvent);
        router.delete("/api/unc/myplanning/{id}", this::deleteEvent);
        router.delete("/api/unc/myplanning/disc/{code}", this::deleteAllEvents);
        router.post("/api/unc/myplanning/autoschedule", this::autoSchedule);
    }

    // ---- endpoints ----

    /**
     * Without view: the events that cover a day of the range (DiscItems). With view=disc: per
     * discipline, its items whose window meets the range, grouped by type (PlanningItems).
     */
    private Reply byDates(Request request) {
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(request.pathParam("start"));
            end = LocalDate.parse(request.pathParam("end"));
        } catch (DateTimeParseException e) {
            return Reply.status(400, Router.error("Período inválido."));
        }
        if (end.isBefore(start)) {
            return Reply.status(400, Router.error("A data final do período é anterior à inicial."));
        }
        JsonObject planning = planning(request);
        synchronized (request.store()) {
            JsonObject student = student(planning, request);
            if (student == null) {
                return Reply.status(404, Router.error("Planejamento não encontrado para este usuário."));
            }
            JsonArray items = new JsonArray();
            if ("disc".equals(request.query("view"))) {
                for (JsonElement discipline : student.getAsJsonArray("disciplines")) {
                    items.add(disciplineTree(planning, student, discipline.getAsJsonObject(), start, end));
                }
            } else {
                List<JsonObject> events = new ArrayList<>();
                for (JsonElement element : student.getAsJsonArray("events")) {
                    JsonObject event = element.getAsJsonObject();
                    if (!day(event, "Start").isAfter(end) && !day(event, "End").isBefore(start)) {
                        events.add(event);
                    }
                }
                events.sort(Comparator.comparing(event -> event.get("Start").getAsString()));
                for (JsonObject event : events) {
                    items.add(discItem(planning, student, event));
                }
            }
            JsonObject json = success();
            json.add("Items", items);
            return Reply.ok(json);
        }
    }

    /** The choices of a new event: per discipline, its items that have no event yet. */
    private Reply newEventInfo(Request request) {
        JsonObject planning = planning(request);
        synchronized (request.store()) {
            JsonObject student = student(planning, request);
            if (student == null) {
                return Reply.status(404, Router.error("Planejamento não encontrado para este usuário."));
            }
            JsonArray items = new JsonArray();
            for (JsonElement element : student.getAsJsonArray("disciplines")) {
                JsonObject discipline = element.getAsJsonObject();
                String code = discipline.get("DisciplineCode").getAsString();
                JsonArray events = new JsonArray();
                for (JsonObject item : items(student, code)) {
                    if (eventOf(student, item) == null) {
                        JsonObject choice = new JsonObject();
                        choice.addProperty("EventId", item.get("Id").getAsString());
                        choice.addProperty("EventTitle", item.get("Title").getAsString());
                        events.add(choice);
                    }
                }
                JsonObject info = new JsonObject();
                info.addProperty("Year", discipline.get("Year").getAsString());
                info.addProperty("Semester", discipline.get("Semester").getAsString());
                info.addProperty("Discipline", code);
                info.addProperty("DisciplineCode", code);
                info.addProperty("DisciplineName", discipline.get("DisciplineName").getAsString());
                info.addProperty("BackColor", discipline.get("BackColor").getAsString());
                info.addProperty("TextColor", discipline.get("TextColor").getAsString());
                info.addProperty("Source", "Plano de estudos");
                info.addProperty("DiscDetail", discipline.get("StudyPlanId").getAsString());
                info.addProperty("IsGo", "1");
                info.add("Events", events);
                items.add(info);
            }
            JsonObject json = success();
            json.add("Items", items);
            return Reply.ok(json);
        }
    }

    /**
     * Body as CoachNewEventRequest writes it: id (the event's, empty for a new one), eventId (the
     * item's), eventCode, disciplineCode, startDate, endDate, info (the notes).
     */
    private Reply saveEvent(Request request) {
        JsonObject body = request.json().getAsJsonObject();
        LocalDateTime start;
        LocalDateTime end;
        try {
            start = LocalDateTime.parse(string(body, "startDate"), DATE_TIME);
            end = LocalDateTime.parse(string(body, "endDate"), DATE_TIME);
        } catch (DateTimeParseException e) {
            return Reply.status(400, Router.error("Informe o início e o fim do evento."));
        }
        if (!end.isAfter(start)) {
            return Reply.status(400, Router.error("O fim do evento deve ser posterior ao início."));
        }
        JsonObject planning = planning(request);
        synchronized (request.store()) {
            JsonObject student = student(planning, request);
            if (student == null) {
                return Reply.status(404, Router.error("Planejamento não encontrado para este usuário."));
            }
            String id = string(body, "id");
            JsonObject event = null;
            JsonObject item;
            if (!id.isEmpty()) {
                event = find(student.getAsJsonArray("events"), "Id", id);
                if (event == null) {
                    return Reply.status(404, Router.error("Evento não encontrado."));
                }
                if (event.get("External").getAsBoolean()) {
                    return Reply.status(403, Router.error("Este evento foi marcado pelo tutor e não pode ser alterado."));
                }
                item = find(student.getAsJsonArray("items"), "Id", event.get("ItemId").getAsString());
            } else {
                item = find(student.getAsJsonArray("items"), "Id", string(body, "eventId"));
                if (item == null || !item.get("DisciplineCode").getAsString().equals(string(body, "disciplineCode"))) {
                    return Reply.status(404, Router.error("Atividade não encontrada nesta disciplina."));
                }
                if (eventOf(student, item) != null) {
                    return Reply.status(409, Router.error("Esta atividade já está agendada."));
                }
            }
            LocalDateTime opens = LocalDateTime.parse(item.get("DeadLineMin").getAsString(), DATE_TIME);
            LocalDateTime deadline = LocalDateTime.parse(item.get("DeadLineMax").getAsString(), DATE_TIME);
            if (start.isBefore(opens) || end.isAfter(deadline)) {
                return Reply.status(400, Router.error(String.format("O evento deve ficar dentro do prazo da atividade: de %s a %s.",
                        opens.format(DAY), deadline.format(DAY))));
            }
            if (event == null) {
                event = new JsonObject();
                event.addProperty("Id", nextEventId(planning));
                event.addProperty("ItemId", item.get("Id").getAsString());
                event.addProperty("Done", false);
                event.addProperty("External", false);
                student.getAsJsonArray("events").add(event);
            }
            event.addProperty("Start", start.format(DATE_TIME));
            event.addProperty("End", end.format(DATE_TIME));
            event.addProperty("Notes", string(body, "info"));
            return Reply.ok(success());
        }
    }

    private Reply deleteEvent(Request request) {
        JsonObject planning = planning(request);
        synchronized (request.store()) {
            JsonObject student = student(planning, request);
            JsonObject event = student == null ? null : find(student.getAsJsonArray("events"), "Id", request.pathParam("id"));
            if (event == null) {
                return Reply.status(404, Router.error("Evento não encontrado."));
            }
            if (event.get("External").getAsBoolean()) {
                return Reply.status(403, Router.error("Este evento foi marcado pelo tutor e não pode ser excluído."));
            }
            student.getAsJsonArray("events").remove(event);
            return Reply.ok(success());
        }
    }

    /** Deletes the student's own events of the discipline's items; the tutor's stay. */
    private Reply deleteAllEvents(Request request) {
        JsonObject planning = planning(request);
        synchronized (request.store()) {
            JsonObject student = student(planning, request);
            String code = request.pathParam("code");
            if (student == null || find(student.getAsJsonArray("disciplines"), "DisciplineCode", code) == null) {
                return Reply.status(404, Router.error("Disciplina não encontrada no seu planejamento."));
            }
            Set<String> itemIds = new HashSet<>();
            for (JsonObject item : items(student, code)) {
                itemIds.add(item.get("Id").getAsString());
            }
            JsonArray events = student.getAsJsonArray("events");
            for (int i = events.size() - 1; i >= 0; i--) {
                JsonObject event = events.get(i).getAsJsonObject();
                if (itemIds.contains(event.get("ItemId").getAsString()) && !event.get("External").getAsBoolean()) {
                    events.remove(i);
                }
            }
            return Reply.ok(success());
        }
    }

    /** Body {"DisciplineCode": code}. */
    private Reply autoSchedule(Request request) {
        String code = string(request.json().getAsJsonObject(), "DisciplineCode");
        JsonObject planning = planning(request);
        synchronized (request.store()) {
            JsonObject student = student(planning, request);
            if (student == null || find(student.getAsJsonArray("disciplines"), "DisciplineCode", code) == null) {
                return Reply.status(404, Router.error("Disciplina não encontrada no seu planejamento."));
            }
            List<JsonObject> pending = new ArrayList<>();
            for (JsonObject item : items(student, code)) {
                if (eventOf(student, item) == null) {
                    pending.add(item);
                }
            }
            if (pending.isEmpty()) {
                return Reply.status(409, Router.error("Todas as atividades desta disciplina já estão agendadas."));
            }
            pending.sort(Comparator.comparing(item -> item.get("DeadLineMax").getAsString()));
            int studyHour = planning.getAsJsonObject("rules").get("StudyHour").getAsInt();
            LocalDate tomorrow = LocalDate.now().plusDays(1);
            int placed = 0;
            for (JsonObject item : pending) {
                LocalDate first = day(item, "DeadLineMin").isAfter(tomorrow) ? day(item, "DeadLineMin") : tomorrow;
                for (LocalDate day = first; day.isBefore(day(item, "DeadLineMax")); day = day.plusDays(1)) {
                    if (isFree(student, day)) {
                        LocalDateTime start = day.atTime(studyHour, 0);
                        JsonObject event = new JsonObject();
                        event.addProperty("Id", nextEventId(planning));
                        event.addProperty("ItemId", item.get("Id").getAsString());
                        event.addProperty("Start", start.format(DATE_TIME));
                        event.addProperty("End", start.plusMinutes(Math.round(item.get("WorkLoad").getAsDouble() * 60)).format(DATE_TIME));
                        event.addProperty("Notes", "");
                        event.addProperty("Done", false);
                        event.addProperty("External", false);
                        student.getAsJsonArray("events").add(event);
                        placed++;
                        break;
                    }
                }
            }
            if (placed == 0) {
                return Reply.status(409, Router.error("Não há dias livres antes dos prazos das atividades desta disciplina."));
            }
            return Reply.ok(success());
        }
    }

    // ---- shapes ----

    /** One discipline of the by-discipline view: the autoschedule row, then its types with items. */
    private static JsonObject disciplineTree(JsonObject planning, JsonObject student, JsonObject discipline,
                                             LocalDate start, LocalDate end) {
        String code = discipline.get("DisciplineCode").getAsString();
        JsonArray types = new JsonArray();
        JsonObject auto = new JsonObject();
        auto.addProperty("TypeEventId", AUTO_SCHEDULE_TYPE);
        auto.addProperty("TypeEventDesc", "Agendamento automático");
        types.add(auto);
        for (JsonElement element : planning.getAsJsonArray("types")) {
            String typeId = element.getAsJsonObject().get("TypeEventId").getAsString();
            JsonArray events = new JsonArray();
            for (JsonObject item : items(student, code)) {
                if (item.get("TypeEventId").getAsString().equals(typeId)
                        && !day(item, "DeadLineMin").isAfter(end) && !day(item, "DeadLineMax").isBefore(start)) {
                    events.add(planningEvent(student, item));
                }
            }
            if (events.size() > 0) {
                JsonObject type = element.getAsJsonObject().deepCopy();
                type.add("Events", events);
                types.add(type);
            }
        }
        JsonObject json = new JsonObject();
        for (String key : new String[]{"Id", "StudyPlanId", "DisciplineCode", "DisciplineName", "BackColor", "TextColor"}) {
            json.addProperty(key, discipline.get(key).getAsString());
        }
        json.add("Types", types);
        return json;
    }

    /** An item in the tree (PlanningEvents): with its event's id and times once scheduled. */
    private static JsonObject planningEvent(JsonObject student, JsonObject item) {
        JsonObject event = eventOf(student, item);
        JsonObject json = new JsonObject();
        json.addProperty("Id", (event != null ? event : item).get("Id").getAsString());
        json.addProperty("EventCode", item.get("Id").getAsString());
        json.addProperty("Title", item.get("Title").getAsString());
        json.addProperty("Link", item.get("Link").getAsString());
        json.addProperty("DeadLineMin", item.get("DeadLineMin").getAsString());
        json.addProperty("DeadLineMax", item.get("DeadLineMax").getAsString());
        json.addProperty("IsScheduled", event != null);
        json.addProperty("Start", event != null ? event.get("Start").getAsString() : "");
        json.addProperty("End", event != null ? event.get("End").getAsString() : "");
        json.addProperty("ExternalEvent", event != null && event.get("External").getAsBoolean());
        json.addProperty("Editable", event == null || !event.get("External").getAsBoolean());
        json.addProperty("Done", event != null && event.get("Done").getAsBoolean());
        json.add("StudentData", notes(event));
        return json;
    }

    /** An event on the calendar (DiscItems), with its item's discipline, window and deadlines. */
    private static JsonObject discItem(JsonObject planning, JsonObject student, JsonObject event) {
        JsonObject item = find(student.getAsJsonArray("items"), "Id", event.get("ItemId").getAsString());
        JsonObject discipline = find(student.getAsJsonArray("disciplines"), "DisciplineCode", item.get("DisciplineCode").getAsString());
        String title = event.has("Title") ? event.get("Title").getAsString() : item.get("Title").getAsString();
        boolean external = event.get("External").getAsBoolean();

        JsonObject json = new JsonObject();
        json.addProperty("Id", event.get("Id").getAsString());
        json.addProperty("Title", title);
        json.addProperty("TitleUI", discipline.get("DisciplineName").getAsString() + " - " + title);
        json.addProperty("Start", event.get("Start").getAsString());
        json.addProperty("End", event.get("End").getAsString());
        json.addProperty("DeadLineMin", item.get("DeadLineMin").getAsString());
        json.addProperty("DeadLineMax", item.get("DeadLineMax").getAsString());
        json.addProperty("Link", item.get("Link").getAsString());
        json.addProperty("Editable", !external);
        json.addProperty("ExternalEvent", external);
        json.addProperty("Done", event.get("Done").getAsBoolean());
        json.addProperty("TypeEventId", item.get("TypeEventId").getAsString());
        JsonObject disc = new JsonObject();
        disc.addProperty("DisciplineCode", discipline.get("DisciplineCode").getAsString());
        disc.addProperty("DisciplineName", discipline.get("DisciplineName").getAsString());
        json.add("Discipline", disc);
        JsonObject itemEvent = new JsonObject();
        itemEvent.addProperty("Id", item.get("Id").getAsString());
        itemEvent.addProperty("SubTypeId", item.get("TypeEventId").getAsString());
        itemEvent.addProperty("WorkLoad", item.get("WorkLoad").getAsDouble());
        itemEvent.addProperty("BlocksTime", "1");
        itemEvent.addProperty("Active", true);
        json.add("Event", itemEvent);
        json.add("StudentData", notes(event));
        JsonArray deadlines = new JsonArray();
        for (JsonElement element : item.getAsJsonArray("Deadlines")) {
            JsonObject deadline = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.addProperty("Id", deadline.get("Id").getAsString());
            entry.addProperty("AlertTypeId", deadline.get("AlertTypeId").getAsString());
            entry.add("AlertType", find(planning.getAsJsonArray("alertTypes"), "Id", deadline.get("AlertTypeId").getAsString()).deepCopy());
            entry.addProperty("PrincipalEvent", deadline.get("PrincipalEvent").getAsBoolean());
            entry.addProperty("StartDateTime", deadline.get("StartDateTime").getAsString());
            entry.addProperty("EndDateTime", deadline.get("EndDateTime").getAsString());
            deadlines.add(entry);
        }
        json.add("EventsDeadLine", deadlines);
        return json;
    }

    private static JsonObject notes(JsonObject event) {
        JsonObject json = new JsonObject();
        if (event != null && !string(event, "Notes").isEmpty()) {
            json.addProperty("Notes", event.get("Notes").getAsString());
        }
        return json;
    }

    // ---- helpers ----

    /** The planning section; on first use its day offsets become dates. */
    private static JsonObject planning(Request request) {
        synchronized (request.store()) {
            JsonObject planning = request.store().section("planning").getAsJsonObject();
            if (!planning.has("datesFrom")) {
                LocalDate today = LocalDate.now();
                for (java.util.Map.Entry<String, JsonElement> entry : planning.getAsJsonObject("students").entrySet()) {
                    JsonObject student = entry.getValue().getAsJsonObject();
                    for (JsonElement element : student.getAsJsonArray("items")) {
                        JsonObject item = element.getAsJsonObject();
                        item.addProperty("DeadLineMin", today.plusDays(item.get("OpensInDays").getAsInt()).atStartOfDay().format(DATE_TIME));
                        for (JsonElement deadline : item.getAsJsonArray("Deadlines")) {
                            placeDates(deadline.getAsJsonObject(), today, "StartDateTime", "EndDateTime");
                            if (deadline.getAsJsonObject().get("PrincipalEvent").getAsBoolean()) {
                                item.addProperty("DeadLineMax", deadline.getAsJsonObject().get("StartDateTime").getAsString());
                            }
                        }
                    }
                    for (JsonElement event : student.getAsJsonArray("events")) {
                        placeDates(event.getAsJsonObject(), today, "Start", "End");
                    }
                }
                planning.addProperty("datesFrom", today.toString());
            }
            return planning;
        }
    }

    /** InDays, From and To (HH:mm) of a seed record become its start and end date-times. */
    private static void placeDates(JsonObject record, LocalDate today, String startKey, String endKey) {
        LocalDate day = today.plusDays(record.get("InDays").getAsInt());
        record.addProperty(startKey, day.atTime(LocalTime.parse(record.get("From").getAsString())).format(DATE_TIME));
        record.addProperty(endKey, day.atTime(LocalTime.parse(record.get("To").getAsString())).format(DATE_TIME));
    }

    /** The signed-in student's planning, or null when there is none. */
    private static JsonObject student(JsonObject planning, Request request) {
        JsonElement student = planning.getAsJsonObject("students").get(request.user().login);
        return student == null ? null : student.getAsJsonObject();
    }

    private static List<JsonObject> items(JsonObject student, String disciplineCode) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : student.getAsJsonArray("items")) {
            if (element.getAsJsonObject().get("DisciplineCode").getAsString().equals(disciplineCode)) {
                items.add(element.getAsJsonObject());
            }
        }
        return items;
    }

    /** The item's event, or null while it is not scheduled. */
    private static JsonObject eventOf(JsonObject student, JsonObject item) {
        return find(student.getAsJsonArray("events"), "ItemId", item.get("Id").getAsString());
    }

    /** No event of the student covers the day. */
    private static boolean isFree(JsonObject student, LocalDate day) {
        for (JsonElement element : student.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            if (!day(event, "Start").isAfter(day) && !day(event, "End").isBefore(day)) {
                return false;
            }
        }
        return true;
    }

    private static LocalDate day(JsonObject record, String key) {
        return LocalDateTime.parse(record.get(key).getAsString(), DATE_TIME).toLocalDate();
    }

    private static String nextEventId(JsonObject planning) {
        int next = planning.has("nextEventId") ? planning.get("nextEventId").getAsInt() : 100;
        planning.addProperty("nextEventId", next + 1);
        return "E" + next;
    }

    private static JsonObject success() {
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        return json;
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(key) && object.get(key).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }
}
