package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The school's reports shown natively: the week's class times, the academic events, the finance
 * entries and the scores. Each answer is computed from the seed-school.json records, the signed-in
 * user and the context the app sends in the ctx header (its JSON: CodTurma, CodHabilitacaoFilial,
 * CodPerlet).
 */
public final class SchoolEndpoints implements Endpoints {

    static final Locale PT = new Locale("pt", "BR");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DAY_MONTH_YEAR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Override
    public void register(Router router) {
        router.get("/api/times", this::times);
        router.get("/RESTfulServices.svc/user/events", this::events);
        router.get("/RESTfulServices.svc/user/finances", this::finances);
        router.get("/RESTfulServices.svc/user/grades", this::grades);
    }

    /**
     * The classes of one week by weekday. week is 1 for the current week, 0 the one before and 2
     * the one after; each class carries its date in that week. Students get their context's group,
     * teachers the classes they give.
     */
    private Reply times(Request request) {
        int offset;
        try {
            offset = Integer.parseInt(request.query("week")) - 1;
        } catch (NumberFormatException e) {
            return Reply.status(400, Router.error("Semana inválida."));
        }
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(offset);
        boolean teacher = !"2".equals(request.user().personType);
        String group = context(request, "CodTurma");
        Map<Integer, JsonArray> byDay = new TreeMap<>();
        List<JsonObject> classes = records(request, "schoolTimetable");
        classes.sort(Comparator.comparing(c -> c.get("start").getAsString()));
        for (JsonObject c : classes) {
            boolean mine = teacher
                    ? request.user().login.equals(text(c, "teacherLogin"))
                    : c.get("group").getAsString().equals(group);
            if (!mine) {
                continue;
            }
            int weekday = c.get("weekday").getAsInt();
            JsonObject time = new JsonObject();
            time.addProperty("StartHour", c.get("start").getAsString());
            time.addProperty("EndHour", c.get("end").getAsString());
            time.addProperty("Name", c.get("discipline").getAsString());
            time.addProperty("Teacher", c.get("teacher").getAsString());
            time.addProperty("Local", c.get("room").getAsString());
            time.addProperty("Date", monday.plusDays(weekday - 1).atStartOfDay().format(STAMP));
            byDay.computeIfAbsent(weekday, d -> new JsonArray()).add(time);
        }
        JsonArray groups = new JsonArray();
        for (Map.Entry<Integer, JsonArray> day : byDay.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("Id", day.getKey());
            g.addProperty("Name", capitalize(DayOfWeek.of(day.getKey()).getDisplayName(TextStyle.FULL, PT)));
            g.add("Times", day.getValue());
            groups.add(g);
        }
        return success("Groups", groups);
    }

    /**
     * The events of the context's group and period (and the holidays, group "*"), by date,
     * grouped by month.
     */
    private Reply events(Request request) {
        String group = context(request, "CodTurma");
        String period = context(request, "CodPerlet");
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject e : records(request, "schoolEvents")) {
            String g = e.get("group").getAsString();
            if ((g.equals("*") || g.equals(group)) && e.get("period").getAsString().equals(period)) {
                events.add(e);
            }
        }
        events.sort(Comparator.comparing(e -> e.get("start").getAsString()));
        Map<String, JsonArray> byMonth = new LinkedHashMap<>();
        for (JsonObject e : events) {
            LocalDateTime start = LocalDateTime.parse(e.get("start").getAsString(), STAMP);
            String month = capitalize(start.getMonth().getDisplayName(TextStyle.FULL, PT)) + " de " + start.getYear();
            JsonObject event = new JsonObject();
            event.addProperty("Day", String.format("%02d", start.getDayOfMonth()));
            event.addProperty("Date", start.format(DAY_MONTH_YEAR));
            event.addProperty("StartDate", e.get("start").getAsString());
            event.addProperty("EndDate", e.get("end").getAsString());
            event.addProperty("Description", e.get("description").getAsString());
            event.addProperty("DisciplineName", text(e, "discipline") == null ? "" : text(e, "discipline"));
            event.addProperty("Holiday", e.has("holiday") && e.get("holiday").getAsBoolean());
            event.addProperty("Value", e.has("value") ? e.get("value").getAsDouble() : 0);
            byMonth.computeIfAbsent(month, m -> new JsonArray()).add(event);
        }
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, JsonArray> month : byMonth.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("Name", month.getKey());
            g.add("Events", month.getValue());
            groups.add(g);
        }
        return success("Groups", groups);
    }

    /**
     * The student's entries of the context's course by due date: Status 1 when paid, 2 when not.
     */
    private Reply finances(Request request) {
        if (!"2".equals(request.user().personType)) {
            return Reply.ok(Router.error("Lançamentos disponíveis apenas para alunos."));
        }
        String course = context(request, "CodHabilitacaoFilial");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : financeEntries(request)) {
            if (e.getAsJsonObject().get("course").getAsString().equals(course)) {
                mine.add(e.getAsJsonObject());
            }
        }
        mine.sort(Comparator.comparing(e -> e.get("dueDate").getAsString()));
        JsonArray entries = new JsonArray();
        for (JsonObject e : mine) {
            JsonObject entry = new JsonObject();
            entry.addProperty("Id", e.get("id").getAsString());
            entry.addProperty("Description", e.get("description").getAsString());
            entry.addProperty("DueDate", LocalDate.parse(e.get("dueDate").getAsString()).atStartOfDay().format(STAMP));
            entry.addProperty("Value", e.get("value").getAsDouble());
            entry.addProperty("Status", e.has("paidOn") ? 1 : 2);
            entry.addProperty("InvoiceDoc", e.get("invoiceDoc").getAsInt());
            entries.add(entry);
        }
        return success("Entries", entries);
    }

    /** The signed-in user's finance entries of every course (seed-school.json "schoolFinance"). */
    static JsonArray financeEntries(Request request) {
        JsonElement entries = request.store().section("schoolFinance").getAsJsonObject().get(request.user().login);
        return entries == null ? new JsonArray() : entries.getAsJsonArray();
    }

    /**
     * The student's disciplines of the context's group. A step's grade is the sum of its graded
     * tests, the discipline's the sum of the step grades over the number of steps; class averages
     * are taken over the students graded. Status 0 while a test is ungraded, then 1 passed or 2
     * failed (grade under passGrade or absences over the limit).
     */
    private Reply grades(Request request) {
        if (!"2".equals(request.user().personType)) {
            return Reply.ok(Router.error("Notas disponíveis apenas para alunos."));
        }
        String login = request.user().login;
        String group = context(request, "CodTurma");
        JsonObject section = request.store().section("schoolScores").getAsJsonObject();
        JsonArray disciplines = new JsonArray();
        for (JsonElement element : section.getAsJsonArray("disciplines")) {
            JsonObject d = element.getAsJsonObject();
            JsonObject students = d.getAsJsonObject("students");
            if (!d.get("group").getAsString().equals(group) || !students.has(login)) {
                continue;
            }
            JsonObject student = students.getAsJsonObject(login);
            JsonArray steps = new JsonArray();
            boolean complete = true;
            double sum = 0;
            boolean graded = false;
            for (JsonElement s : d.getAsJsonArray("steps")) {
                JsonObject step = s.getAsJsonObject();
                JsonArray tests = new JsonArray();
                for (JsonElement t : step.getAsJsonArray("tests")) {
                    String type = t.getAsString();
                    Double score = score(student, type);
                    complete &= score != null;
                    JsonObject test = new JsonObject();
                    test.addProperty("Type", type);
                    test.addProperty("TotalGrades", grade(score));
                    test.addProperty("AverageGradeClass", grade(classAverage(students, step, type)));
                    tests.add(test);
                }
                Double total = stepTotal(student, step);
                if (total != null) {
                    sum += total;
                    graded = true;
                }
                JsonObject out = new JsonObject();
                out.addProperty("StepName", step.get("name").getAsString());
                out.addProperty("StepDescription", step.get("description").getAsString());
                out.addProperty("StepType", step.get("type").getAsString());
                out.addProperty("TotalGrades", grade(total));
                out.addProperty("TotalAbsences", absencesBetween(student, step.get("from").getAsString(), step.get("until").getAsString()));
                out.addProperty("AverageGradeClassStep", grade(classAverage(students, step, null)));
                out.add("SchoolTests", tests);
                steps.add(out);
            }
            int stepCount = d.getAsJsonArray("steps").size();
            Double total = graded ? sum / stepCount : null;
            double absences = 0;
            JsonArray absenses = new JsonArray();
            for (JsonElement a : student.getAsJsonArray("absences")) {
                JsonObject absence = new JsonObject();
                absence.addProperty("Date", LocalDate.parse(a.getAsJsonObject().get("date").getAsString()).atStartOfDay().format(STAMP));
                absence.addProperty("Absences", a.getAsJsonObject().get("count").getAsDouble());
                absences += a.getAsJsonObject().get("count").getAsDouble();
                absenses.add(absence);
            }
            double limit = d.get("absencesLimit").getAsDouble();
            int status = !complete || stepCount == 0 ? 0
                    : total >= d.get("passGrade").getAsDouble() && absences <= limit ? 1 : 2;
            JsonObject out = new JsonObject();
            out.addProperty("ClassDisciplineName", d.get("name").getAsString());
            out.addProperty("ClassDisciplineCode", d.get("code").getAsString());
            out.addProperty("ClassDisciplineStatus", status);
            out.addProperty("TotalGrades", grade(total));
            out.addProperty("TotalAbsences", absences);
            out.addProperty("AbsencesLimit", limit);
            out.addProperty("Formula", d.get("formula").getAsString());
            out.addProperty("AverageGradeClass", grade(classDisciplineAverage(d)));
            out.add("Steps", steps);
            out.add("Absenses", absenses);
            disciplines.add(out);
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.add("Disciplines", disciplines);
        json.add("Subtitles", section.get("subtitles"));
        return Reply.ok(json);
    }

    private static Double score(JsonObject student, String test) {
        JsonObject scores = student.getAsJsonObject("scores");
        return scores.has(test) ? scores.get(test).getAsDouble() : null;
    }

    /** The sum of the student's graded tests of the step; null when none is graded. */
    private static Double stepTotal(JsonObject student, JsonObject step) {
        Double total = null;
        for (JsonElement t : step.getAsJsonArray("tests")) {
            Double score = score(student, t.getAsString());
            if (score != null) {
                total = (total == null ? 0 : total) + score;
            }
        }
        return total;
    }

    /** The student's absences dated from..until (inclusive, yyyy-MM-dd). */
    private static double absencesBetween(JsonObject student, String from, String until) {
        double total = 0;
        for (JsonElement a : student.getAsJsonArray("absences")) {
            String date = a.getAsJsonObject().get("date").getAsString();
            if (date.compareTo(from) >= 0 && date.compareTo(until) <= 0) {
                total += a.getAsJsonObject().get("count").getAsDouble();
            }
        }
        return total;
    }

    /** The class average of one test (or of the step's totals when test is null). */
    private static Double classAverage(JsonObject students, JsonObject step, String test) {
        double sum = 0;
        int count = 0;
        for (Map.Entry<String, JsonElement> s : students.entrySet()) {
            JsonObject student = s.getValue().getAsJsonObject();
            Double value = test == null ? stepTotal(student, step) : score(student, test);
            if (value != null) {
                sum += value;
                count++;
            }
        }
        return count == 0 ? null : sum / count;
    }

    private static Double classDisciplineAverage(JsonObject d) {
        int stepCount = d.getAsJsonArray("steps").size();
        double sum = 0;
        int count = 0;
        for (Map.Entry<String, JsonElement> s : d.getAsJsonObject("students").entrySet()) {
            double total = 0;
            boolean graded = false;
            for (JsonElement step : d.getAsJsonArray("steps")) {
                Double stepTotal = stepTotal(s.getValue().getAsJsonObject(), step.getAsJsonObject());
                if (stepTotal != null) {
                    total += stepTotal;
                    graded = true;
                }
            }
            if (graded) {
                sum += total / stepCount;
                count++;
            }
        }
        return count == 0 ? null : sum / count;
    }

    private static String grade(Double value) {
        return value == null ? null : String.format(Locale.US, "%.2f", value);
    }

    /** One field of the context the app sends as JSON in the ctx header; null when absent. */
    private static String context(Request request, String field) {
        String ctx = request.header("ctx");
        if (ctx == null) {
            return null;
        }
        JsonObject json = new JsonParser().parse(ctx).getAsJsonObject();
        return json.has(field) && !json.get(field).isJsonNull() ? json.get(field).getAsString() : null;
    }

    private static List<JsonObject> records(Request request, String section) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement e : request.store().section(section).getAsJsonArray()) {
            records.add(e.getAsJsonObject());
        }
        return records;
    }

    private static String text(JsonObject json, String field) {
        return json.has(field) ? json.get(field).getAsString() : null;
    }

    private static String capitalize(String text) {
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    private static Reply success(String key, JsonArray items) {
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.add(key, items);
        return Reply.ok(json);
    }
}
