package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Course material: the disciplines of a class (seed section "materialDisciplines", keyed by period,
 * habilitation and class), their files ("materialFiles", each a real file under stubs/server whose
 * size the list reports) and the file download. The class comes from the ctx header the app sends;
 * a user sees only the disciplines of the classes in their own contexts.
 */
public final class CourseMaterialEndpoints implements Endpoints {

    private static final String BASE = "/RESTfulServices.svc/user/dm";

    @Override
    public void register(Router router) {
        router.get(BASE + "/status/{perlet}/{habilitacao}", this::status);
        router.get(BASE + "/classdisc/{perlet}/{habilitacao}", this::disciplines);
        router.get(BASE + "/classdisc/files/{code}", this::files);
        router.get(BASE + "/classdisc/file/{fileId}", this::file);
    }

    /** The file service is on for a period and habilitation when the context's class has disciplines there. */
    private Reply status(Request request) {
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.addProperty("FileServiceEnabled", disciplinesOf(request).size() > 0);
        return Reply.ok(json);
    }

    private Reply disciplines(Request request) {
        JsonArray list = new JsonArray();
        for (JsonElement element : disciplinesOf(request)) {
            JsonObject discipline = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("ClassDisciplineCode", discipline.get("ClassDisciplineCode"));
            item.add("DisciplineName", discipline.get("DisciplineName"));
            list.add(item);
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.add("ClassDisciplines", list);
        return Reply.ok(json);
    }

    /** The files of one discipline of the user's classes, with their sizes read from disk. */
    private Reply files(Request request) throws Exception {
        String code = request.pathParam("code");
        if (findVisibleDiscipline(request.user(), code, request.store()) == null) {
            return Reply.status(404, Router.error("Disciplina não encontrada."));
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : request.store().section("materialFiles").getAsJsonArray()) {
            JsonObject file = element.getAsJsonObject();
            if (!code.equals(file.get("ClassDisciplineCode").getAsString())) {
                continue;
            }
            long size = Files.size(pathOf(file));
            JsonObject item = file.deepCopy();
            item.remove("Path");
            item.addProperty("FileSize", size);
            item.addProperty("FileSizeUI", size < 1024 ? size + " bytes" : String.format("%.1f KB", size / 1024.0));
            list.add(item);
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.add("FileList", list);
        return Reply.ok(json);
    }

    /** The bytes of one file, when its discipline belongs to one of the user's classes. */
    private Reply file(Request request) throws Exception {
        String fileId = request.pathParam("fileId");
        for (JsonElement element : request.store().section("materialFiles").getAsJsonArray()) {
            JsonObject file = element.getAsJsonObject();
            if (fileId.equals(file.get("FileId").getAsString())
                    && findVisibleDiscipline(request.user(), file.get("ClassDisciplineCode").getAsString(), request.store()) != null) {
                Path path = pathOf(file);
                String type = Files.probeContentType(path);
                return Reply.bytes(200, Files.readAllBytes(path), type != null ? type : "application/octet-stream");
            }
        }
        return Reply.status(404, Router.error("Arquivo não encontrado."));
    }

    /** The disciplines of the path's period and habilitation for the class named in the ctx header. */
    private static JsonArray disciplinesOf(Request request) {
        JsonObject ctx = context(request);
        JsonArray result = new JsonArray();
        for (JsonElement element : request.store().section("materialDisciplines").getAsJsonArray()) {
            JsonObject discipline = element.getAsJsonObject();
            if (discipline.get("CodPerlet").getAsString().equals(request.pathParam("perlet"))
                    && discipline.get("CodHabilitacaoFilial").getAsString().equals(request.pathParam("habilitacao"))
                    && discipline.get("CodTurma").getAsString().equals(text(ctx, "CodTurma"))
                    && hasClass(request.user(), text(ctx, "CodTurma"))) {
                result.add(discipline);
            }
        }
        return result;
    }

    private static JsonObject findVisibleDiscipline(User user, String code, Store store) {
        for (JsonElement element : store.section("materialDisciplines").getAsJsonArray()) {
            JsonObject discipline = element.getAsJsonObject();
            if (discipline.get("ClassDisciplineCode").getAsString().equals(code)
                    && hasClass(user, discipline.get("CodTurma").getAsString())) {
                return discipline;
            }
        }
        return null;
    }

    private static boolean hasClass(User user, String codTurma) {
        for (JsonElement context : user.contexts) {
            if (codTurma != null && codTurma.equals(text(context.getAsJsonObject(), "CodTurma"))) {
                return true;
            }
        }
        return false;
    }

    /** The ctx header (the app's UserContext as JSON), or an empty object. */
    static JsonObject context(Request request) {
        String ctx = request.header("ctx");
        return ctx == null || ctx.isEmpty() ? new JsonObject() : new JsonParser().parse(ctx).getAsJsonObject();
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Path pathOf(JsonObject file) {
        return Paths.get(StandInServer.SEED_FILE).getParent().resolve(file.get("Path").getAsString());
    }
}
