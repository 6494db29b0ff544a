package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Attendance launch ("lp") and absence approval ("fa") for a teacher's class. The class is the
 * CodTurmaDisc of the ctx header, and must be one of the teacher's contexts. Seed sections:
 * "attendanceClasses" (per class: steps, sub-classes, enrolled students with their sub-class, and
 * class days with their school times; a day's SubClass "" is for the whole class),
 * "absences" (one per student, date and school time, with IsJustified), "attendanceLaunches"
 * (one per saved launch) and "approvalWebPortal" (per class and date, whether the attendance is
 * shown on the web portal). Dates travel as yyyyMMdd in class days and school times, and as
 * yyyy-MM-dd in paths, requests and absences.
 */
public final class SchoolAttendanceEndpoints implements Endpoints {

    private static final String LP = "/RESTfulServices.svc/user/lp";
    private static final String FA = "/RESTfulServices.svc/user/fa/attendance";

    @Override
    public void register(Router router) {
        router.get(LP + "/status", this::lpStatus);
        router.get(LP + "/attendance/steps", this::lpSteps);
        router.get(LP + "/attendance/classdays", this::lpClassDays);
        router.get(LP + "/attendance/students/{step}/{start}/{end}", this::lpStudents);
        router.post(LP + "/attendance/update", this::lpUpdate);
        router.get(FA + "/steps", this::faSteps);
        router.get(FA + "/classdays", this::faClassDays);
        router.get(FA + "/students/{step}/{start}/{end}", this::faStudents);
        router.post(FA + "/update", this::faUpdate);
    }

    // ---- lp: attendance launch -------------------------------------------------------------

    /** The launch service is on for a teacher whose context's class has attendance records. */
    private Reply lpStatus(Request request) {
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.addProperty("LPServiceEnabled", "3".equals(request.user().personType) && classOf(request) != null);
        return Reply.ok(json);
    }

    private Reply lpSteps(Request request) {
        JsonObject schoolClass = classOf(request);
        JsonObject json = new JsonObject();
        json.add("AttendanceSteps", schoolClass == null ? new JsonArray() : schoolClass.get("steps"));
        json.add("SubClasses", schoolClass == null ? new JsonArray() : schoolClass.get("subClasses"));
        return Reply.ok(json);
    }

    /** The class days of the requested sub-class ("" the whole class), in date order. */
    private Reply lpClassDays(Request request) {
        JsonObject schoolClass = classOf(request);
        JsonArray days = new JsonArray();
        if (schoolClass != null) {
            for (JsonObject day : daysOf(schoolClass, subClass(request), null, null)) {
                JsonObject item = new JsonObject();
                item.add("Date", day.get("Date"));
                days.add(item);
            }
        }
        JsonObject json = new JsonObject();
        json.add("ClassDays", days);
        return Reply.ok(json);
    }

    /** The sub-class's students with their absences and the school times in the step's date range. */
    private Reply lpStudents(Request request) {
        JsonObject schoolClass = classOf(request);
        if (schoolClass == null) {
            return Reply.ok(Router.error("Turma não encontrada."));
        }
        String start = request.pathParam("start");
        String end = request.pathParam("end");
        String error = checkStep(schoolClass, request.pathParam("step"), start, end);
        if (error != null) {
            return Reply.ok(Router.error(error));
        }
        String subClass = subClass(request);
        JsonArray students = new JsonArray();
        synchronized (request.store()) {
            for (JsonElement element : schoolClass.getAsJsonArray("students")) {
                JsonObject student = element.getAsJsonObject();
                if (subClass.isEmpty() || subClass.equals(student.get("SubClass").getAsString())) {
                    students.add(studentWithAbsences(request.store(), schoolClass, student, start, end, false));
                }
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.add("Students", students);
        json.add("SchoolTimes", schoolTimes(daysOf(schoolClass, subClass, start, end)));
        return Reply.ok(json);
    }

    /**
     * Saves the launch: an entry with IsPresent "0" records the absence, "1" removes it. Every
     * student must be enrolled in the sub-class and every entry must be a school time of one of its
     * class days in the step; otherwise nothing is saved.
     */
    private Reply lpUpdate(Request request) {
        JsonObject schoolClass = classOf(request);
        if (schoolClass == null) {
            return Reply.ok(Router.error("Turma não encontrada."));
        }
        JsonObject body = request.json().getAsJsonObject();
        String start = CourseMaterialEndpoints.text(body, "StartAttendanceDate");
        String end = CourseMaterialEndpoints.text(body, "EndAttendanceDate");
        String error = checkStep(schoolClass, CourseMaterialEndpoints.text(body, "AttendanceStepId"), start, end);
        if (error != null) {
            return Reply.ok(Router.error(error));
        }
        String subClass = subClass(request);
        List<JsonObject> days = daysOf(schoolClass, subClass, start, end);
        JsonArray students = body.has("Students") ? body.getAsJsonArray("Students") : new JsonArray();
        for (JsonElement element : students) {
            JsonObject student = element.getAsJsonObject();
            String id = CourseMaterialEndpoints.text(student, "StudentId");
            JsonObject enrolled = findStudent(schoolClass, id);
            if (enrolled == null || (!subClass.isEmpty() && !subClass.equals(enrolled.get("SubClass").getAsString()))) {
                return Reply.ok(Router.error("Aluno " + id + " não pertence à turma."));
            }
            for (JsonElement date : entries(student)) {
                JsonObject entry = date.getAsJsonObject();
                if (findTime(days, CourseMaterialEndpoints.text(entry, "Date"), CourseMaterialEndpoints.text(entry, "SchoolTimeId")) == null) {
                    return Reply.ok(Router.error("Horário " + CourseMaterialEndpoints.text(entry, "SchoolTimeId") + " de "
                            + CourseMaterialEndpoints.text(entry, "Date") + " não é uma aula da turma."));
                }
            }
        }
        String code = schoolClass.get("CodTurmaDisc").getAsString();
        synchronized (request.store()) {
            JsonArray absences = request.store().section("absences").getAsJsonArray();
            for (JsonElement element : students) {
                JsonObject student = element.getAsJsonObject();
                String id = student.get("StudentId").getAsString();
                for (JsonElement date : entries(student)) {
                    JsonObject entry = date.getAsJsonObject();
                    JsonObject absence = findAbsence(absences, code, id, entry.get("Date").getAsString(), entry.get("SchoolTimeId").getAsString());
                    boolean absent = "0".equals(CourseMaterialEndpoints.text(entry, "IsPresent"));
                    if (absent && absence == null) {
                        absence = new JsonObject();
                        absence.addProperty("CodTurmaDisc", code);
                        absence.addProperty("StudentId", id);
                        absence.add("Date", entry.get("Date"));
                        absence.add("SchoolTimeId", entry.get("SchoolTimeId"));
                        absence.add("Hour", entry.get("Hour"));
                        absence.addProperty("IsJustified", "0");
                        absences.add(absence);
                    } else if (!absent && absence != null) {
                        absences.remove(absence);
                    }
                }
            }
            JsonObject launch = new JsonObject();
            launch.addProperty("CodTurmaDisc", code);
            launch.addProperty("SubClass", subClass);
            launch.addProperty("AttendanceStepId", body.get("AttendanceStepId").getAsString());
            launch.addProperty("StartAttendanceDate", start);
            launch.addProperty("EndAttendanceDate", end);
            launch.addProperty("Students", students.size());
            request.store().section("attendanceLaunches").getAsJsonArray().add(launch);
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        return Reply.ok(json);
    }

    // ---- fa: absence approval --------------------------------------------------------------

    /** The steps of the class that hold at least one absence, and the class's sub-classes. */
    private Reply faSteps(Request request) {
        JsonObject schoolClass = classOf(request);
        JsonArray steps = new JsonArray();
        JsonArray subClasses = new JsonArray();
        if (schoolClass != null) {
            synchronized (request.store()) {
                for (JsonElement element : schoolClass.getAsJsonArray("steps")) {
                    JsonObject step = element.getAsJsonObject();
                    if (!absencesOf(request.store(), schoolClass, step.get("StartDate").getAsString(), step.get("EndDate").getAsString()).isEmpty()) {
                        steps.add(step);
                    }
                }
            }
            subClasses = schoolClass.getAsJsonArray("subClasses");
        }
        JsonObject json = new JsonObject();
        json.add("AttendanceSteps", steps);
        json.add("SubClasses", subClasses);
        return Reply.ok(json);
    }

    /** The class days (any sub-class) on which some student was absent, in date order. */
    private Reply faClassDays(Request request) {
        JsonObject schoolClass = classOf(request);
        JsonArray days = new JsonArray();
        if (schoolClass != null) {
            synchronized (request.store()) {
                for (JsonObject day : daysOf(schoolClass, null, null, null)) {
                    String date = isoDate(day.get("Date").getAsString());
                    if (!absencesOf(request.store(), schoolClass, date, date).isEmpty()) {
                        JsonObject item = new JsonObject();
                        item.add("Date", day.get("Date"));
                        days.add(item);
                    }
                }
            }
        }
        JsonObject json = new JsonObject();
        json.add("ClassDays", days);
        return Reply.ok(json);
    }

    /** The students (of the sub-class, "" all) absent in the range, with those absences only. */
    private Reply faStudents(Request request) {
        JsonObject schoolClass = classOf(request);
        if (schoolClass == null) {
            return Reply.ok(Router.error("Turma não encontrada."));
        }
        String start = request.pathParam("start");
        String end = request.pathParam("end");
        String error = checkStep(schoolClass, request.pathParam("step"), start, end);
        if (error != null) {
            return Reply.ok(Router.error(error));
        }
        String subClass = subClass(request);
        JsonArray students = new JsonArray();
        boolean onPortal;
        synchronized (request.store()) {
            for (JsonElement element : schoolClass.getAsJsonArray("students")) {
                JsonObject student = element.getAsJsonObject();
                if (subClass.isEmpty() || subClass.equals(student.get("SubClass").getAsString())) {
                    JsonObject item = studentWithAbsences(request.store(), schoolClass, student, start, end, true);
                    if (item.getAsJsonArray("NonAttendanceDates").size() > 0) {
                        students.add(item);
                    }
                }
            }
            JsonObject portal = findPortal(request.store(), schoolClass.get("CodTurmaDisc").getAsString(), start);
            onPortal = portal != null && portal.get("FrequencyAvailableWeb").getAsBoolean();
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.addProperty("FrequencyAvailableWeb", onPortal);
        json.add("Students", students);
        json.add("SchoolTimes", schoolTimes(daysOf(schoolClass, null, start, end)));
        return Reply.ok(json);
    }

    /**
     * Sets IsJustified of each recorded absence to the entry's IsJustifiedNewValue (entries without
     * one stay as they are) and records whether the range's attendance shows on the web portal.
     */
    private Reply faUpdate(Request request) {
        JsonObject schoolClass = classOf(request);
        if (schoolClass == null) {
            return Reply.ok(Router.error("Turma não encontrada."));
        }
        JsonObject body = request.json().getAsJsonObject();
        String start = CourseMaterialEndpoints.text(body, "StartAttendanceDate");
        String end = CourseMaterialEndpoints.text(body, "EndAttendanceDate");
        String error = checkStep(schoolClass, CourseMaterialEndpoints.text(body, "AttendanceStepId"), start, end);
        if (error != null) {
            return Reply.ok(Router.error(error));
        }
        String code = schoolClass.get("CodTurmaDisc").getAsString();
        JsonArray students = body.has("Students") ? body.getAsJsonArray("Students") : new JsonArray();
        synchronized (request.store()) {
            JsonArray absences = request.store().section("absences").getAsJsonArray();
            List<JsonObject[]> changes = new ArrayList<>();
            for (JsonElement element : students) {
                JsonObject student = element.getAsJsonObject();
                for (JsonElement date : entries(student)) {
                    JsonObject entry = date.getAsJsonObject();
                    if (CourseMaterialEndpoints.text(entry, "IsJustifiedNewValue") == null) {
                        continue;
                    }
                    JsonObject absence = findAbsence(absences, code, CourseMaterialEndpoints.text(student, "StudentId"),
                            CourseMaterialEndpoints.text(entry, "Date"), CourseMaterialEndpoints.text(entry, "SchoolTimeId"));
                    if (absence == null) {
                        return Reply.ok(Router.error("Não há falta registrada para o aluno "
                                + CourseMaterialEndpoints.text(student, "StudentId") + " em " + CourseMaterialEndpoints.text(entry, "Date") + "."));
                    }
                    changes.add(new JsonObject[] {absence, entry});
                }
            }
            for (JsonObject[] change : changes) {
                change[0].add("IsJustified", change[1].get("IsJustifiedNewValue"));
            }
            boolean onPortal = "true".equals(CourseMaterialEndpoints.text(body, "FrequencyAvailableWeb"));
            for (JsonObject day : daysOf(schoolClass, null, start, end)) {
                String date = isoDate(day.get("Date").getAsString());
                JsonObject portal = findPortal(request.store(), code, date);
                if (portal == null) {
                    portal = new JsonObject();
                    portal.addProperty("CodTurmaDisc", code);
                    portal.addProperty("Date", date);
                    request.store().section("approvalWebPortal").getAsJsonArray().add(portal);
                }
                portal.addProperty("FrequencyAvailableWeb", onPortal);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        return Reply.ok(json);
    }

    // ---- shared --------------------------------------------------------------------------------

    /** The attendance record of the ctx header's class, when it is one of the user's contexts. */
    private static JsonObject classOf(Request request) {
        String code = CourseMaterialEndpoints.text(CourseMaterialEndpoints.context(request), "CodTurmaDisc");
        if (code == null) {
            return null;
        }
        boolean own = false;
        for (JsonElement context : request.user().contexts) {
            own |= code.equals(CourseMaterialEndpoints.text(context.getAsJsonObject(), "CodTurmaDisc"));
        }
        if (!own) {
            return null;
        }
        for (JsonElement element : request.store().section("attendanceClasses").getAsJsonArray()) {
            if (code.equals(element.getAsJsonObject().get("CodTurmaDisc").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String subClass(Request request) {
        String subClass = request.query("subclass");
        return subClass == null ? "" : subClass;
    }

    /** Null when the step exists and holds the whole range, else the text to show. */
    private static String checkStep(JsonObject schoolClass, String stepId, String start, String end) {
        if (start == null || end == null || start.compareTo(end) > 0) {
            return "Período inválido.";
        }
        for (JsonElement element : schoolClass.getAsJsonArray("steps")) {
            JsonObject step = element.getAsJsonObject();
            if (step.get("AttendanceStepId").getAsString().equals(stepId)) {
                if (start.compareTo(step.get("StartDate").getAsString()) < 0 || end.compareTo(step.get("EndDate").getAsString()) > 0) {
                    return "A data " + start + " não pertence à etapa " + step.get("AttendanceStepName").getAsString() + ".";
                }
                return null;
            }
        }
        return "Etapa não encontrada.";
    }

    /**
     * The class days of a sub-class (null: every day) between two yyyy-MM-dd dates (null: no
     * bound), in date order.
     */
    private static List<JsonObject> daysOf(JsonObject schoolClass, String subClass, String start, String end) {
        List<JsonObject> days = new ArrayList<>();
        for (JsonElement element : schoolClass.getAsJsonArray("classDays")) {
            JsonObject day = element.getAsJsonObject();
            String date = isoDate(day.get("Date").getAsString());
            if ((subClass == null || subClass.equals(day.get("SubClass").getAsString()))
                    && (start == null || date.compareTo(start) >= 0) && (end == null || date.compareTo(end) <= 0)) {
                days.add(day);
            }
        }
        days.sort((a, b) -> a.get("Date").getAsString().compareTo(b.get("Date").getAsString()));
        return days;
    }

    private static JsonArray schoolTimes(List<JsonObject> days) {
        JsonArray times = new JsonArray();
        for (JsonObject day : days) {
            for (JsonElement element : day.getAsJsonArray("Times")) {
                JsonObject time = element.getAsJsonObject().deepCopy();
                time.add("Date", day.get("Date"));
                times.add(time);
            }
        }
        return times;
    }

    private static JsonObject findTime(List<JsonObject> days, String isoDate, String schoolTimeId) {
        for (JsonObject day : days) {
            if (isoDate(day.get("Date").getAsString()).equals(isoDate)) {
                for (JsonElement time : day.getAsJsonArray("Times")) {
                    if (time.getAsJsonObject().get("SchoolTimeId").getAsString().equals(schoolTimeId)) {
                        return time.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static JsonObject findStudent(JsonObject schoolClass, String studentId) {
        for (JsonElement element : schoolClass.getAsJsonArray("students")) {
            if (element.getAsJsonObject().get("StudentId").getAsString().equals(studentId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A student as the app reads it, with the absences recorded between start and end. */
    private static JsonObject studentWithAbsences(Store store, JsonObject schoolClass, JsonObject student, String start, String end, boolean approval) {
        JsonObject item = new JsonObject();
        for (String field : new String[] {"StudentId", "StudentName", "StudentStatus", "StudentClassCode"}) {
            item.add(field, student.get(field));
        }
        JsonArray dates = new JsonArray();
        for (JsonObject absence : absencesOf(store, schoolClass, start, end)) {
            if (absence.get("StudentId").equals(student.get("StudentId"))) {
                JsonObject date = new JsonObject();
                date.add("Date", absence.get("Date"));
                date.add("Hour", absence.get("Hour"));
                date.add("SchoolTimeId", absence.get("SchoolTimeId"));
                date.addProperty("IsPresent", "0");
                date.add("IsJustified", absence.get("IsJustified"));
                dates.add(date);
            }
        }
        item.add("NonAttendanceDates", dates);
        return item;
    }

    private static List<JsonObject> absencesOf(Store store, JsonObject schoolClass, String start, String end) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : store.section("absences").getAsJsonArray()) {
            JsonObject absence = element.getAsJsonObject();
            String date = absence.get("Date").getAsString();
            if (absence.get("CodTurmaDisc").equals(schoolClass.get("CodTurmaDisc"))
                    && date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
                result.add(absence);
            }
        }
        return result;
    }

    private static JsonObject findAbsence(JsonArray absences, String code, String studentId, String date, String schoolTimeId) {
        for (JsonElement element : absences) {
            JsonObject absence = element.getAsJsonObject();
            if (absence.get("CodTurmaDisc").getAsString().equals(code) && absence.get("StudentId").getAsString().equals(studentId)
                    && absence.get("Date").getAsString().equals(date) && absence.get("SchoolTimeId").getAsString().equals(schoolTimeId)) {
                return absence;
            }
        }
        return null;
    }

    private static JsonObject findPortal(Store store, String code, String date) {
        for (JsonElement element : store.section("approvalWebPortal").getAsJsonArray()) {
            JsonObject portal = element.getAsJsonObject();
            if (portal.get("CodTurmaDisc").getAsString().equals(code) && portal.get("Date").getAsString().equals(date)) {
                return portal;
            }
        }
        return null;
    }

    private static JsonArray entries(JsonObject student) {
        return student.has("NonAttendanceDates") ? student.getAsJsonArray("NonAttendanceDates") : new JsonArray();
    }

    /** yyyyMMdd to yyyy-MM-dd. */
    private static String isoDate(String date) {
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }
}
