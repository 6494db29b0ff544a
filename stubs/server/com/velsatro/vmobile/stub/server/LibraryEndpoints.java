package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The library (LibraryApi, Constant.Library) over the "library" section of seed-library.json:
 * units, media types and search fields; a catalogue of titles, each with its copies per unit
 * (State available, lent or booked); the readers' loans, bookings and search history, keyed by
 * login. Loan dates are seeded as days from today (LoanDaysAgo, DueInDays) and become dates the
 * first time the section is read. The rules (page size, renewal days and limit, bookings limit)
 * are in the section's "rules".
 *
 * A booking names only the title (the app sends TitleId): it takes the first available copy of the
 * title, in unit order; cancelling it makes that copy available again. A renewal moves the due date
 * by RenewDays and is refused when the loan is overdue, when another reader has booked the title,
 * or when the loan reached MaxRenewals.
 */
public final class LibraryEndpoints implements Endpoints {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /** Id of the "all units" / "all media types" entries of the filters. */
    private static final String ALL = "0";

    @Override
    public void register(Router router) {
        router.get("/api/library/args", this::args);
        router.post("/api/library/search", this::search);
        router.get("/api/library/search/history", this::history);
        router.get("/api/library/search/history/{id}", this::searchAgain);
        router.post("/api/library/copies", this::copies);
        router.post("/api/library/copies/catch", this::book);
        router.get("/api/library/bookings", this::bookings);
        router.post("/api/library/bookings/cancel", this::cancelBooking);
        router.get("/api/library/loans", this::loans);
        router.post("/api/library/loans/renew", this::renew);
    }

    // ---- endpoints ----

    private Reply args(Request request) {
        JsonObject library = library(request);
        synchronized (request.store()) {
            JsonObject json = success();
            json.add("SearchArgs", library.get("searchArgs").deepCopy());
            json.add("LibraryUnits", library.get("units").deepCopy());
            json.add("MediaTypes", library.get("mediaTypes").deepCopy());
            return Reply.ok(json);
        }
    }

    /**
     * Body as the app's LibrarySearchRequest writes it: keyword, searchArg {id}, mediaType [{id}],
     * libraryUnits [{id}]. Records the search in the reader's history, then answers the page asked.
     */
    private Reply search(Request request) {
        JsonObject library = library(request);
        JsonObject body = request.json().getAsJsonObject();
        String keyword = string(body, "keyword").trim();
        if (keyword.isEmpty()) {
            return Reply.status(400, Router.error("Informe o termo da pesquisa."));
        }
        JsonObject search = new JsonObject();
        search.addProperty("Login", request.user().login);
        search.addProperty("Keyword", keyword);
        search.addProperty("SearchArgId", body.has("searchArg") && body.get("searchArg").isJsonObject()
                ? string(body.getAsJsonObject("searchArg"), "id") : "");
        search.add("UnitIds", ids(body.get("libraryUnits")));
        search.add("MediaTypeIds", ids(body.get("mediaType")));
        synchronized (request.store()) {
            JsonArray history = library.getAsJsonArray("history");
            search.addProperty("Id", nextId(history, "Id", "H"));
            history.add(search);
            return Reply.ok(results(library, search, page(request), request.user().login));
        }
    }

    /** The reader's past searches, newest first. */
    private Reply history(Request request) {
        JsonObject library = library(request);
        synchronized (request.store()) {
            JsonArray items = new JsonArray();
            JsonArray history = library.getAsJsonArray("history");
            for (int i = history.size() - 1; i >= 0; i--) {
                JsonObject search = history.get(i).getAsJsonObject();
                if (search.get("Login").getAsString().equals(request.user().login)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("Id", search.get("Id").getAsString());
                    item.addProperty("Keyword", search.get("Keyword").getAsString());
                    items.add(item);
                }
            }
            JsonObject json = success();
            json.add("Items", items);
            return Reply.ok(json);
        }
    }

    /** Runs one of the reader's past searches again (first page). */
    private Reply searchAgain(Request request) {
        JsonObject library = library(request);
        synchronized (request.store()) {
            JsonObject search = find(library.getAsJsonArray("history"), "Id", request.pathParam("id"));
            if (search == null || !search.get("Login").getAsString().equals(request.user().login)) {
                return Reply.status(404, Router.error("Pesquisa não encontrada no histórico."));
            }
            return Reply.ok(results(library, search, page(request), request.user().login));
        }
    }

    /** The title's details and, per unit that holds it, its copies and whether the reader may book. */
    private Reply copies(Request request) {
        JsonObject library = library(request);
        String titleId = string(request.json().getAsJsonObject(), "TitleId");
        synchronized (request.store()) {
            JsonObject title = find(library.getAsJsonArray("titles"), "TitleId", titleId);
            if (title == null) {
                return Reply.status(404, Router.error("Título não encontrado."));
            }
            String login = request.user().login;
            boolean mayBook = bookingRefusal(library, title, login) == null;
            JsonArray items = new JsonArray();
            for (JsonElement unit : library.getAsJsonArray("units")) {
                String unitId = unit.getAsJsonObject().get("Id").getAsString();
                List<JsonObject> copies = new ArrayList<>();
                for (JsonElement copy : title.getAsJsonArray("Copies")) {
                    if (copy.getAsJsonObject().get("UnitId").getAsString().equals(unitId)) {
                        copies.add(copy.getAsJsonObject());
                    }
                }
                if (copies.isEmpty()) {
                    continue;
                }
                int available = 0;
                String returnDate = "";
                for (JsonObject copy : copies) {
                    if ("available".equals(copy.get("State").getAsString())) {
                        available++;
                    }
                    JsonObject loan = find(library.getAsJsonArray("loans"), "CopyId", copy.get("Id").getAsString());
                    if (loan != null && (returnDate.isEmpty() || loan.get("ExpectedDateReturn").getAsString().compareTo(returnDate) < 0)) {
                        returnDate = loan.get("ExpectedDateReturn").getAsString();
                    }
                }
                JsonObject item = titleFields(library, title);
                item.addProperty("Id", titleId + "-" + unitId);
                item.add("LibraryUnit", unit.deepCopy());
                item.addProperty("Location", copies.get(0).get("Location").getAsString());
                item.addProperty("LoanType", copies.get(0).get("LoanType").getAsString());
                item.addProperty("TotalCopiesAvailable", available);
                item.addProperty("TotalCopiesAvailableDescription", available + " de " + copies.size()
                        + (copies.size() == 1 ? " exemplar disponível" : " exemplares disponíveis"));
                item.addProperty("ReturnDate", returnDate);
                item.addProperty("CanBooking", mayBook && available > 0);
                items.add(item);
            }
            JsonObject json = success();
            json.addProperty("TotalCopiesAvailableHeaderDescription", availability(title, null));
            json.add("TitleDetails", details(library, title));
            json.add("Items", items);
            return Reply.ok(json);
        }
    }

    /** Books the title sent (TitleId): takes its first available copy. */
    private Reply book(Request request) {
        JsonObject library = library(request);
        String titleId = string(request.json().getAsJsonObject(), "TitleId");
        synchronized (request.store()) {
            JsonObject title = find(library.getAsJsonArray("titles"), "TitleId", titleId);
            if (title == null) {
                return Reply.status(404, Router.error("Título não encontrado."));
            }
            String refusal = bookingRefusal(library, title, request.user().login);
            if (refusal != null) {
                return Reply.status(409, Router.error(refusal));
            }
            JsonObject copy = null;
            for (JsonElement unit : library.getAsJsonArray("units")) {
                for (JsonElement element : title.getAsJsonArray("Copies")) {
                    JsonObject candidate = element.getAsJsonObject();
                    if (copy == null && "available".equals(candidate.get("State").getAsString())
                            && candidate.get("UnitId").getAsString().equals(unit.getAsJsonObject().get("Id").getAsString())) {
                        copy = candidate;
                    }
                }
            }
            if (copy == null) {
                return Reply.status(409, Router.error("Não há exemplar disponível deste título para reserva."));
            }
            JsonArray bookings = library.getAsJsonArray("bookings");
            JsonObject booking = new JsonObject();
            booking.addProperty("BookingId", nextId(bookings, "BookingId", "B"));
            booking.addProperty("Login", request.user().login);
            booking.addProperty("TitleId", titleId);
            booking.addProperty("CopyId", copy.get("Id").getAsString());
            bookings.add(booking);
            copy.addProperty("State", "booked");
            return Reply.ok(success());
        }
    }

    private Reply bookings(Request request) {
        JsonObject library = library(request);
        synchronized (request.store()) {
            JsonArray items = new JsonArray();
            for (JsonElement element : library.getAsJsonArray("bookings")) {
                JsonObject booking = element.getAsJsonObject();
                if (!booking.get("Login").getAsString().equals(request.user().login)) {
                    continue;
                }
                JsonObject title = find(library.getAsJsonArray("titles"), "TitleId", booking.get("TitleId").getAsString());
                JsonObject copy = find(title.getAsJsonArray("Copies"), "Id", booking.get("CopyId").getAsString());
                JsonObject item = titleFields(library, title);
                item.addProperty("BookingId", booking.get("BookingId").getAsString());
                item.addProperty("Location", unitName(library, copy.get("UnitId").getAsString()) + " - " + copy.get("Location").getAsString());
                item.addProperty("CanBeCancel", true);
                item.add("Details", details(library, title));
                items.add(item);
            }
            JsonObject json = success();
            json.add("Items", items);
            return Reply.ok(json);
        }
    }

    /** Removes the reader's booking (BookingId) and makes its copy available again. */
    private Reply cancelBooking(Request request) {
        JsonObject library = library(request);
        String bookingId = string(request.json().getAsJsonObject(), "BookingId");
        synchronized (request.store()) {
            JsonArray bookings = library.getAsJsonArray("bookings");
            JsonObject booking = find(bookings, "BookingId", bookingId);
            if (booking == null || !booking.get("Login").getAsString().equals(request.user().login)) {
                return Reply.status(404, Router.error("Reserva não encontrada."));
            }
            bookings.remove(booking);
            JsonObject title = find(library.getAsJsonArray("titles"), "TitleId", booking.get("TitleId").getAsString());
            find(title.getAsJsonArray("Copies"), "Id", booking.get("CopyId").getAsString()).addProperty("State", "available");
            return Reply.ok(success());
        }
    }

    private Reply loans(Request request) {
        JsonObject library = library(request);
        JsonObject rules = library.getAsJsonObject("rules");
        synchronized (request.store()) {
            JsonArray items = new JsonArray();
            for (JsonElement element : library.getAsJsonArray("loans")) {
                JsonObject loan = element.getAsJsonObject();
                if (!loan.get("Login").getAsString().equals(request.user().login)) {
                    continue;
                }
                JsonObject title = titleOfCopy(library, loan.get("CopyId").getAsString());
                JsonObject copy = find(title.getAsJsonArray("Copies"), "Id", loan.get("CopyId").getAsString());
                JsonObject item = titleFields(library, title);
                item.addProperty("LoandId", loan.get("LoanId").getAsString());
                item.addProperty("Id", copy.get("Id").getAsString());
                item.addProperty("Location", copy.get("Location").getAsString());
                item.add("LibraryUnit", find(library.getAsJsonArray("units"), "Id", copy.get("UnitId").getAsString()).deepCopy());
                item.addProperty("LoanType", copy.get("LoanType").getAsString());
                item.addProperty("LoanDate", loan.get("LoanDate").getAsString());
                item.addProperty("ExpectedDateReturn", loan.get("ExpectedDateReturn").getAsString());
                // The button shows for loans that still have renewals left; the date and booking
                // rules are checked when the reader asks (see renew).
                item.addProperty("CanBeRenewed", loan.get("Renewals").getAsInt() < rules.get("MaxRenewals").getAsInt());
                item.add("Details", details(library, title));
                items.add(item);
            }
            JsonObject json = success();
            json.add("Items", items);
            return Reply.ok(json);
        }
    }

    /** Renews the reader's loan (LoandId, as the app names it) under the rules. */
    private Reply renew(Request request) {
        JsonObject library = library(request);
        JsonObject rules = library.getAsJsonObject("rules");
        String loanId = string(request.json().getAsJsonObject(), "LoandId");
        synchronized (request.store()) {
            JsonObject loan = find(library.getAsJsonArray("loans"), "LoanId", loanId);
            if (loan == null || !loan.get("Login").getAsString().equals(request.user().login)) {
                return Reply.status(404, Router.error("Empréstimo não encontrado."));
            }
            LocalDate due = LocalDateTime.parse(loan.get("ExpectedDateReturn").getAsString(), DATE_TIME).toLocalDate();
            if (due.isBefore(LocalDate.now())) {
                return Reply.status(409, Router.error("Empréstimo em atraso desde " + due.format(DAY)
                        + ": devolva o exemplar na biblioteca."));
            }
            if (loan.get("Renewals").getAsInt() >= rules.get("MaxRenewals").getAsInt()) {
                return Reply.status(409, Router.error("Limite de " + rules.get("MaxRenewals").getAsInt() + " renovações atingido."));
            }
            String titleId = titleOfCopy(library, loan.get("CopyId").getAsString()).get("TitleId").getAsString();
            for (JsonElement element : library.getAsJsonArray("bookings")) {
                JsonObject booking = element.getAsJsonObject();
                if (booking.get("TitleId").getAsString().equals(titleId) && !booking.get("Login").getAsString().equals(request.user().login)) {
                    return Reply.status(409, Router.error("Não é possível renovar: o título está reservado por outro leitor."));
                }
            }
            loan.addProperty("ExpectedDateReturn", due.plusDays(rules.get("RenewDays").getAsInt()).atStartOfDay().format(DATE_TIME));
            loan.addProperty("Renewals", loan.get("Renewals").getAsInt() + 1);
            return Reply.ok(success());
        }
    }

    // ---- rules and shapes ----

    /** Why the reader may not book the title now, or null when they may. */
    private static String bookingRefusal(JsonObject library, JsonObject title, String login) {
        String titleId = title.get("TitleId").getAsString();
        int count = 0;
        for (JsonElement element : library.getAsJsonArray("bookings")) {
            JsonObject booking = element.getAsJsonObject();
            if (booking.get("Login").getAsString().equals(login)) {
                if (booking.get("TitleId").getAsString().equals(titleId)) {
                    return "Você já tem uma reserva deste título.";
                }
                count++;
            }
        }
        for (JsonElement element : library.getAsJsonArray("loans")) {
            JsonObject loan = element.getAsJsonObject();
            if (loan.get("Login").getAsString().equals(login) && find(title.getAsJsonArray("Copies"), "Id", loan.get("CopyId").getAsString()) != null) {
                return "Você está com um exemplar deste título emprestado.";
            }
        }
        int max = library.getAsJsonObject("rules").get("MaxBookings").getAsInt();
        if (count >= max) {
            return "Limite de " + max + " reservas atingido.";
        }
        return null;
    }

    /** One page of the catalogue titles matching the search, as LibrarySearchResponse reads it. */
    private static JsonObject results(JsonObject library, JsonObject search, int page, String login) {
        String keyword = fold(search.get("Keyword").getAsString());
        String field = search.get("SearchArgId").getAsString();
        Set<String> units = idSet(search.getAsJsonArray("UnitIds"));
        Set<String> mediaTypes = idSet(search.getAsJsonArray("MediaTypeIds"));
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : library.getAsJsonArray("titles")) {
            JsonObject title = element.getAsJsonObject();
            if (!mediaTypes.isEmpty() && !mediaTypes.contains(title.get("MediaTypeId").getAsString())) {
                continue;
            }
            if (!units.isEmpty() && countCopies(title, units, false) == 0) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            if (field.equals("1") || !field.matches("[123]")) {
                text.append(title.get("Title").getAsString()).append('\n');
            }
            if (field.equals("2") || !field.matches("[123]")) {
                text.append(title.get("Author").getAsString()).append('\n');
                for (JsonElement other : title.getAsJsonArray("OthersAuthors")) {
                    text.append(other.getAsString()).append('\n');
                }
            }
            if (field.equals("3") || !field.matches("[123]")) {
                for (JsonElement subject : title.getAsJsonArray("Subjects")) {
                    text.append(subject.getAsString()).append('\n');
                }
            }
            if (fold(text.toString()).contains(keyword)) {
                matches.add(title);
            }
        }
        int size = library.getAsJsonObject("rules").get("PageSize").getAsInt();
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(matches.size(), page * size); i++) {
            JsonObject title = matches.get(i);
            JsonObject item = titleFields(library, title);
            item.add("OthersAuthors", title.get("OthersAuthors").deepCopy());
            item.addProperty("Notes", title.has("Notes") ? title.get("Notes").getAsString() : "");
            item.addProperty("TotalCopies", countCopies(title, units, false));
            item.addProperty("TotalCopiesAvailable", countCopies(title, units, true));
            item.addProperty("TotalCopiesAvailableHeaderDescription", availability(title, units));
            items.add(item);
        }
        JsonObject json = success();
        json.addProperty("Page", page);
        json.addProperty("TotalItems", matches.size());
        json.add("Items", items);
        return json;
    }

    /** The fields every library item carries about its title. */
    private static JsonObject titleFields(JsonObject library, JsonObject title) {
        JsonObject item = new JsonObject();
        item.addProperty("TitleId", title.get("TitleId").getAsString());
        item.addProperty("Title", title.get("Title").getAsString());
        item.addProperty("Author", title.get("Author").getAsString());
        item.addProperty("ISBN", title.get("ISBN").getAsString());
        item.addProperty("PublicationYear", title.get("PublicationYear").getAsString());
        item.addProperty("Volume", "");
        item.add("MediaType", find(library.getAsJsonArray("mediaTypes"), "Id", title.get("MediaTypeId").getAsString()).deepCopy());
        return item;
    }

    /** The title's label/value lines (TitleDetails). */
    private static JsonArray details(JsonObject library, JsonObject title) {
        JsonArray details = new JsonArray();
        detail(details, "Título", title.get("Title").getAsString());
        StringBuilder authors = new StringBuilder(title.get("Author").getAsString());
        for (JsonElement other : title.getAsJsonArray("OthersAuthors")) {
            authors.append("; ").append(other.getAsString());
        }
        detail(details, "Autores", authors.toString());
        detail(details, "Tipo de obra", find(library.getAsJsonArray("mediaTypes"), "Id", title.get("MediaTypeId").getAsString()).get("Name").getAsString());
        detail(details, "Editora", title.get("Publisher").getAsString());
        detail(details, "Ano", title.get("PublicationYear").getAsString());
        detail(details, "ISBN", title.get("ISBN").getAsString());
        StringBuilder subjects = new StringBuilder();
        for (JsonElement subject : title.getAsJsonArray("Subjects")) {
            subjects.append(subjects.length() == 0 ? "" : "; ").append(subject.getAsString());
        }
        detail(details, "Assuntos", subjects.toString());
        return details;
    }

    private static void detail(JsonArray details, String label, String value) {
        if (!value.isEmpty()) {
            JsonObject detail = new JsonObject();
            detail.addProperty("Label", label);
            detail.addProperty("Value", value);
            details.add(detail);
        }
    }

    private static String availability(JsonObject title, Set<String> units) {
        int total = countCopies(title, units, false);
        return countCopies(title, units, true) + " de " + total + (total == 1 ? " exemplar disponível" : " exemplares disponíveis");
    }

    /** Copies of the title in the units (all when null or empty), only the available ones if asked. */
    private static int countCopies(JsonObject title, Set<String> units, boolean availableOnly) {
        int count = 0;
        for (JsonElement element : title.getAsJsonArray("Copies")) {
            JsonObject copy = element.getAsJsonObject();
            if ((units == null || units.isEmpty() || units.contains(copy.get("UnitId").getAsString()))
                    && (!availableOnly || "available".equals(copy.get("State").getAsString()))) {
                count++;
            }
        }
        return count;
    }

    private static JsonObject titleOfCopy(JsonObject library, String copyId) {
        for (JsonElement element : library.getAsJsonArray("titles")) {
            if (find(element.getAsJsonObject().getAsJsonArray("Copies"), "Id", copyId) != null) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String unitName(JsonObject library, String unitId) {
        return find(library.getAsJsonArray("units"), "Id", unitId).get("Name").getAsString();
    }

    // ---- helpers ----

    /** The library section; on first use its loans' day offsets become dates. */
    private static JsonObject library(Request request) {
        synchronized (request.store()) {
            JsonObject library = request.store().section("library").getAsJsonObject();
            if (!library.has("datesFrom")) {
                LocalDate today = LocalDate.now();
                for (JsonElement element : library.getAsJsonArray("loans")) {
                    JsonObject loan = element.getAsJsonObject();
                    loan.addProperty("LoanDate", today.minusDays(loan.get("LoanDaysAgo").getAsInt()).atTime(10, 0).format(DATE_TIME));
                    loan.addProperty("ExpectedDateReturn", today.plusDays(loan.get("DueInDays").getAsInt()).atStartOfDay().format(DATE_TIME));
                }
                library.addProperty("datesFrom", today.toString());
            }
            return library;
        }
    }

    private static JsonObject success() {
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        return json;
    }

    private static int page(Request request) {
        try {
            return Math.max(1, Integer.parseInt(request.query("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    /** The ids of a list of {id, name} objects as the app writes them; "all" entries are left out. */
    private static JsonArray ids(JsonElement list) {
        JsonArray ids = new JsonArray();
        if (list != null && list.isJsonArray()) {
            for (JsonElement element : list.getAsJsonArray()) {
                String id = element.isJsonObject() ? string(element.getAsJsonObject(), "id") : "";
                if (!id.isEmpty() && !id.equals(ALL)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    private static Set<String> idSet(JsonArray ids) {
        Set<String> set = new HashSet<>();
        for (JsonElement id : ids) {
            if (!id.getAsString().equals(ALL)) {
                set.add(id.getAsString());
            }
        }
        return set;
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

    /** prefix + (highest number among the ids + 1). */
    private static String nextId(JsonArray array, String key, String prefix) {
        int max = 0;
        for (JsonElement element : array) {
            String id = element.getAsJsonObject().get(key).getAsString();
            if (id.startsWith(prefix) && id.substring(prefix.length()).matches("\\d+")) {
                max = Math.max(max, Integer.parseInt(id.substring(prefix.length())));
            }
        }
        return prefix + (max + 1);
    }

    /** Lower case without accents, so "programacao" finds "Programação". */
    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
