package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The report catalogue (seed section "reports": each report with its layout and SQL ids, the
 * person types that see it, its parameters, or the kind of native screen it opens), the report
 * parameters (lookup choices from the seed or, for LookupSource, from the context's course), the
 * report build (a one-page PDF of the parameters, an IDLAN shown as the student's finance entry
 * of seed-school.json with that id; logged in "reportBuilds"), each user's favourite
 * reports in their order ("reportFavorites", keyed by login; a favourite names its report by
 * layout id, or by kind for a native one) and the teacher's class faces ("faces", keyed by
 * CodTurmaDisc, paged after the faceid cursor).
 */
public final class ReportEndpoints implements Endpoints {

    static final int FACES_PAGE = 8;
    private static final String SVC = "/RESTfulServices.svc/user";

    @Override
    public void register(Router router) {
        router.get(SVC + "/reports", this::reports);
        router.get(SVC + "/report/param/{idSql}", this::params);
        router.post(SVC + "/buildreport/{idSql}/{idLayout}", this::build);
        router.get(SVC + "/userpref/reports", this::favorites);
        router.post(SVC + "/userpref/reports/{key}/{add}", this::setFavorite);
        router.post(SVC + "/userpref/reports/setpos", this::setPositions);
        router.get("/api/teacher/facelist", this::faces);
        // Loaded by the image library, which sends no header: the token comes in the tk query.
        router.addOpen("GET", "/api/teacher/facephoto/{userId}", this::facePhoto);
    }

    /** The reports the user's person type sees, each marked Favorito when among the user's favourites. */
    private Reply reports(Request request) {
        JsonArray favorites = favoritesOf(request.store(), request.user().login);
        JsonArray reports = new JsonArray();
        for (JsonObject report : visibleReports(request)) {
            JsonObject out = reportJson(report);
            out.addProperty("Favorito", findByKey(favorites, keyOf(report)) != null);
            reports.add(out);
        }
        JsonObject json = new JsonObject();
        json.add("Reports", reports);
        return Reply.ok(json);
    }

    /** The parameters of the report with this SQL id, lookup choices filled in. */
    private Reply params(Request request) {
        JsonObject report = reportBySql(request, request.pathParam("idSql"), null);
        if (report == null) {
            return Reply.status(404, errorOnly("Relatório não encontrado."));
        }
        JsonArray params = new JsonArray();
        for (JsonElement element : report.getAsJsonArray("Params")) {
            JsonObject param = element.getAsJsonObject().deepCopy();
            JsonElement source = param.remove("LookupSource");
            if (source != null) {
                param.add("lookupTable", lookupFromSource(request, source.getAsString()));
            }
            params.add(param);
        }
        JsonObject json = new JsonObject();
        json.add("ReportParams", params);
        return Reply.ok(json);
    }

    /**
     * Checks the posted values against the report's parameters (required ones given, lookup codes
     * among the choices, a student's RA their own) and answers a PDF that lists them.
     */
    private Reply build(Request request) {
        JsonObject report = reportBySql(request, request.pathParam("idSql"), request.pathParam("idLayout"));
        if (report == null) {
            return Reply.status(404, Router.error("Relatório não encontrado."));
        }
        String body = request.body().trim();
        JsonObject values = body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        User user = request.user();
        List<String> lines = new ArrayList<>();
        lines.add("Emitido para: " + user.name + " (" + user.login + ")");
        for (JsonElement element : report.getAsJsonArray("Params")) {
            JsonObject param = element.getAsJsonObject();
            String name = param.get("Nome").getAsString();
            String title = param.get("Titulo").getAsString();
            JsonElement value = values.get(name);
            boolean empty = value == null || value.isJsonNull()
                    || (value.isJsonArray() ? value.getAsJsonArray().size() == 0 : value.getAsString().isEmpty());
            if (empty) {
                if (param.get("Obrigatorio").getAsBoolean()) {
                    return Reply.status(400, Router.error("O campo " + title + " é obrigatório."));
                }
                continue;
            }
            if ("RA".equalsIgnoreCase(name) && "2".equals(user.personType) && !user.login.equals(value.getAsString())) {
                return Reply.status(403, Router.error("O RA informado não é o seu."));
            }
            String shown;
            if ("IDLAN".equalsIgnoreCase(name)) {
                JsonObject entry = financeEntry(request, value.getAsString());
                if (entry == null) {
                    return Reply.status(404, Router.error("Lançamento não encontrado."));
                }
                shown = entry.get("description").getAsString() + ", vencimento "
                        + LocalDate.parse(entry.get("dueDate").getAsString()).format(SchoolEndpoints.DAY_MONTH_YEAR)
                        + ", valor " + String.format(SchoolEndpoints.PT, "R$ %,.2f", entry.get("value").getAsDouble());
            } else if (param.get("Lookup").getAsBoolean()) {
                JsonArray table = param.has("LookupSource")
                        ? lookupFromSource(request, param.get("LookupSource").getAsString())
                        : param.getAsJsonArray("lookupTable");
                List<String> descriptions = new ArrayList<>();
                JsonArray codes = value.isJsonArray() ? value.getAsJsonArray() : single(value);
                for (JsonElement code : codes) {
                    String description = describe(table, code.getAsString());
                    if (description == null) {
                        return Reply.status(400, Router.error("Opção inválida para " + title + ": " + code.getAsString()));
                    }
                    descriptions.add(description);
                }
                shown = String.join(", ", descriptions);
            } else {
                shown = value.getAsString();
            }
            lines.add(title + ": " + shown);
        }
        JsonObject log = new JsonObject();
        log.addProperty("login", user.login);
        log.addProperty("IdSql", report.get("IdSql").getAsInt());
        log.addProperty("IdLayout", report.get("IdLayout").getAsInt());
        log.add("Params", values);
        Store store = request.store();
        synchronized (store) {
            store.section("reportBuilds").getAsJsonArray().add(log);
        }
        return Reply.bytes(200, Documents.pdf(report.get("Descricao").getAsString(), lines), "application/pdf");
    }

    /** The user's favourite reports as a plain array, in their saved order. */
    private Reply favorites(Request request) {
        JsonArray result = new JsonArray();
        Store store = request.store();
        synchronized (store) {
            List<JsonObject> favorites = new ArrayList<>();
            for (JsonElement element : favoritesOf(store, request.user().login)) {
                favorites.add(element.getAsJsonObject());
            }
            favorites.sort((a, b) -> a.get("Position").getAsInt() - b.get("Position").getAsInt());
            List<JsonObject> visible = visibleReports(request);
            for (JsonObject favorite : favorites) {
                for (JsonObject report : visible) {
                    if (keyOf(report).equalsIgnoreCase(favorite.get("Key").getAsString())) {
                        JsonObject out = reportJson(report);
                        out.addProperty("Favorito", true);
                        out.addProperty("IdUserPref", favorite.get("IdUserPref").getAsInt());
                        result.add(out);
                        break;
                    }
                }
            }
        }
        return Reply.ok(result);
    }

    /** Adds the report (layout id, or kind of a native one) to the favourites at the end, or removes it. */
    private Reply setFavorite(Request request) {
        String key = request.pathParam("key");
        boolean add = Boolean.parseBoolean(request.pathParam("add"));
        JsonObject report = null;
        for (JsonObject candidate : visibleReports(request)) {
            if (keyOf(candidate).equalsIgnoreCase(key)) {
                report = candidate;
            }
        }
        if (report == null) {
            return Reply.status(404, Router.error("Relatório não encontrado."));
        }
        Store store = request.store();
        synchronized (store) {
            JsonArray favorites = favoritesOf(store, request.user().login);
            JsonObject existing = findByKey(favorites, keyOf(report));
            if (add && existing == null) {
                int nextId = 0;
                for (Map.Entry<String, JsonElement> list : store.section("reportFavorites").getAsJsonObject().entrySet()) {
                    for (JsonElement favorite : list.getValue().getAsJsonArray()) {
                        nextId = Math.max(nextId, favorite.getAsJsonObject().get("IdUserPref").getAsInt());
                    }
                }
                int lastPosition = 0;
                for (JsonElement favorite : favorites) {
                    lastPosition = Math.max(lastPosition, favorite.getAsJsonObject().get("Position").getAsInt());
                }
                JsonObject favorite = new JsonObject();
                favorite.addProperty("IdUserPref", nextId + 1);
                favorite.addProperty("Key", keyOf(report));
                favorite.addProperty("Position", lastPosition + 1);
                favorites.add(favorite);
            } else if (!add && existing != null) {
                favorites.remove(existing);
            }
        }
        return Reply.empty(200);
    }

    /** Sets each listed favourite (IdUserPref, of this user) to its NewPosition. */
    private Reply setPositions(Request request) {
        JsonArray orders = request.json().getAsJsonArray();
        Store store = request.store();
        synchronized (store) {
            JsonArray favorites = favoritesOf(store, request.user().login);
            for (JsonElement element : orders) {
                JsonObject order = element.getAsJsonObject();
                JsonObject favorite = null;
                for (JsonElement candidate : favorites) {
                    if (candidate.getAsJsonObject().get("IdUserPref").getAsInt() == order.get("IdUserPref").getAsInt()) {
                        favorite = candidate.getAsJsonObject();
                    }
                }
                if (favorite == null) {
                    return Reply.status(404, Router.error("Favorito não encontrado: " + order.get("IdUserPref")));
                }
                favorite.addProperty("Position", order.get("NewPosition").getAsInt());
            }
        }
        return Reply.empty(200);
    }

    /** A page of the students of the teacher's class (ctx CodTurmaDisc), after the faceid cursor. */
    private Reply faces(Request request) {
        if ("2".equals(request.user().personType)) {
            return Reply.status(403, Router.error("Apenas professores veem o carômetro."));
        }
        String classCode = context(request).has("CodTurmaDisc") ? context(request).get("CodTurmaDisc").getAsString() : "";
        JsonElement students = request.store().section("faces").getAsJsonObject().get(classCode);
        int after = request.query("faceid") == null ? Integer.MIN_VALUE : Integer.parseInt(request.query("faceid"));
        List<JsonObject> page = new ArrayList<>();
        if (students != null) {
            for (JsonElement element : students.getAsJsonArray()) {
                page.add(element.getAsJsonObject());
            }
        }
        page.sort((a, b) -> a.get("UserId").getAsInt() - b.get("UserId").getAsInt());
        JsonArray items = new JsonArray();
        for (JsonObject student : page) {
            int id = student.get("UserId").getAsInt();
            if (id > after && items.size() < FACES_PAGE) {
                JsonObject item = student.deepCopy();
                item.addProperty("UserPhoto", "http://" + request.header("Host") + "/api/teacher/facephoto/" + id
                        + "?tk=" + request.token());
                items.add(item);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.add("Items", items);
        return Reply.ok(json);
    }

    /** A student's photo: a square of a colour made from the user id. */
    private Reply facePhoto(Request request) throws Exception {
        if (request.store().userForToken(request.query("tk")) == null) {
            return Reply.status(401, Router.error("Sessão expirada. Entre novamente."));
        }
        int id = Integer.parseInt(request.pathParam("userId"));
        for (Map.Entry<String, JsonElement> group : request.store().section("faces").getAsJsonObject().entrySet()) {
            for (JsonElement student : group.getValue().getAsJsonArray()) {
                if (student.getAsJsonObject().get("UserId").getAsInt() == id) {
                    return Reply.bytes(200, Documents.png(64, new Color(id * 7919 & 0xFFFFFF)), "image/png");
                }
            }
        }
        return Reply.status(404, Router.error("Foto não encontrada."));
    }

    private static List<JsonObject> visibleReports(Request request) {
        List<JsonObject> reports = new ArrayList<>();
        for (JsonElement element : request.store().section("reports").getAsJsonArray()) {
            JsonObject report = element.getAsJsonObject();
            for (JsonElement type : report.getAsJsonArray("PersonTypes")) {
                if (type.getAsString().equals(request.user().personType)) {
                    reports.add(report);
                }
            }
        }
        return reports;
    }

    /** A report visible to the user with this SQL id, not the 0 of a native one without (and layout id, when given). */
    private static JsonObject reportBySql(Request request, String idSql, String idLayout) {
        for (JsonObject report : visibleReports(request)) {
            if (report.get("IdSql").getAsInt() != 0 && report.get("IdSql").getAsString().equals(idSql)
                    && (idLayout == null || report.get("IdLayout").getAsString().equals(idLayout))) {
                return report;
            }
        }
        return null;
    }

    /** The signed-in student's finance entry with this id (seed-school.json "schoolFinance"). */
    private static JsonObject financeEntry(Request request, String id) {
        for (JsonElement entry : SchoolEndpoints.financeEntries(request)) {
            if (entry.getAsJsonObject().get("id").getAsString().equals(id)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    /** How the app names a report in the favourites: its kind when native, else its layout id. */
    private static String keyOf(JsonObject report) {
        return report.get("Native").getAsBoolean() ? report.get("Tipo").getAsString() : report.get("IdLayout").getAsString();
    }

    private static JsonObject reportJson(JsonObject report) {
        JsonObject out = report.deepCopy();
        out.remove("PersonTypes");
        out.remove("Params");
        return out;
    }

    private static JsonArray favoritesOf(Store store, String login) {
        JsonObject all = store.section("reportFavorites").getAsJsonObject();
        synchronized (store) {
            if (!all.has(login)) {
                all.add(login, new JsonArray());
            }
            return all.getAsJsonArray(login);
        }
    }

    private static JsonObject findByKey(JsonArray favorites, String key) {
        for (JsonElement favorite : favorites) {
            if (favorite.getAsJsonObject().get("Key").getAsString().equalsIgnoreCase(key)) {
                return favorite.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user context the app sends as JSON in the ctx header. */
    private static JsonObject context(Request request) {
        String ctx = request.header("ctx");
        return ctx == null || ctx.isEmpty() ? new JsonObject() : new JsonParser().parse(ctx).getAsJsonObject();
    }

    /** Choices computed from the request: the disciplines of the context's course. */
    private static JsonArray lookupFromSource(Request request, String source) {
        JsonObject byCourse = request.store().section(source).getAsJsonObject();
        JsonObject ctx = context(request);
        String course = ctx.has("CodCurso") ? ctx.get("CodCurso").getAsString() : "";
        return byCourse.has(course) ? byCourse.getAsJsonArray(course).deepCopy() : new JsonArray();
    }

    private static String describe(JsonArray table, String code) {
        for (JsonElement choice : table) {
            if (choice.getAsJsonObject().get("Codigo").getAsString().equals(code)) {
                return choice.getAsJsonObject().get("Descricao").getAsString();
            }
        }
        return null;
    }

    private static JsonArray single(JsonElement value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    /** ReportParamResponse has no Success flag: a failure is its Error alone. */
    private static JsonObject errorOnly(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("Error", text);
        return json;
    }
}
