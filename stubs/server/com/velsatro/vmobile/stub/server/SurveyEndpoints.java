package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The survey service. A survey push carries its host (P.Host), http://127.0.0.1:18089/pesquisas/
 * followed by the addressee's access key; the app reads a survey at host/{id}?json=true and posts
 * the answers to the host itself, with no token header (SurveyApi sends none), so the access key
 * names the user and an unknown key gets 401.
 *
 * Seed sections: surveyAccess (access key to login), surveys (questionnaires, questions, options
 * and the inscriptions: who evaluates which object in which questionnaire) and surveyAnswers. The
 * survey is answered in the shape SurveyResponse reads ($id / $ref links); the saved answers of
 * the user come back in each question's Respostas. Anonymous answers are kept without the login,
 * so they never come back.
 */
public final class SurveyEndpoints implements Endpoints {

    @Override
    public void register(Router router) {
        router.addOpen("GET", "/pesquisas/{key}/{id}", this::survey);
        router.addOpen("POST", "/pesquisas/{key}", this::answer);
    }

    private Reply survey(Request request) {
        String login = login(request);
        if (login == null) {
            return Reply.status(401, Router.error("Chave de acesso inválida."));
        }
        Store store = request.store();
        synchronized (store) {
            JsonObject survey = null;
            for (JsonElement element : store.section("surveys").getAsJsonArray()) {
                if (element.getAsJsonObject().get("IdPesquisa").getAsString().equals(request.pathParam("id"))) {
                    survey = element.getAsJsonObject();
                }
            }
            JsonArray inscriptions = new JsonArray();
            if (survey != null) {
                for (JsonElement element : survey.getAsJsonArray("Inscricoes")) {
                    JsonObject inscription = element.getAsJsonObject();
                    if (login.equalsIgnoreCase(inscription.get("Login").getAsString())) {
                        inscriptions.add(wireInscription(store, inscription, login));
                    }
                }
            }
            if (inscriptions.size() == 0) {
                JsonObject json = new JsonObject();
                json.add("Pesquisa", JsonNull.INSTANCE);
                json.addProperty("Error", "Pesquisa não encontrada.");
                return withNulls(404, json);
            }
            JsonObject pesquisa = new JsonObject();
            pesquisa.addProperty("$id", "p" + survey.get("IdPesquisa").getAsString());
            pesquisa.add("PermiteAnonimato", survey.get("PermiteAnonimato"));
            pesquisa.add("Descricao", survey.get("Descricao"));
            pesquisa.add("Observacao", survey.get("Observacao"));
            pesquisa.add("Obrigatoria", survey.get("Obrigatoria"));
            JsonArray questionnaires = new JsonArray();
            for (JsonElement element : survey.getAsJsonArray("Questionarios")) {
                questionnaires.add(wireQuestionnaire(store, element.getAsJsonObject(), login));
            }
            pesquisa.add("PesquisaQuestionarios", questionnaires);
            JsonObject json = new JsonObject();
            json.add("Pesquisa", pesquisa);
            json.add("Inscricoes", inscriptions);
            return withNulls(200, json);
        }
    }

    /**
     * Keeps the answers of one evaluated object. Each answer names the user's inscription, a
     * question of its questionnaire and either option ids of that question (one for type U, at most
     * MaxRespostas for type V) or a text (type A). A new answer replaces the user's earlier one to
     * the same question.
     */
    private Reply answer(Request request) {
        String login = login(request);
        if (login == null) {
            return Reply.status(401, Router.error("Chave de acesso inválida."));
        }
        JsonObject body = request.json().getAsJsonObject();
        boolean anonymous = body.has("anonimo") && body.get("anonimo").getAsBoolean();
        JsonArray answers = body.getAsJsonArray("answers");
        if (answers == null || answers.size() == 0) {
            return Reply.status(400, Router.error("Nenhuma resposta enviada."));
        }
        Store store = request.store();
        synchronized (store) {
            JsonArray records = new JsonArray();
            for (JsonElement element : answers) {
                JsonObject answer = element.getAsJsonObject();
                if (!answer.has("IdInscricao")) {
                    return Reply.status(400, Router.error("Inscrição não informada."));
                }
                JsonObject survey = null;
                JsonObject inscription = null;
                for (JsonElement s : store.section("surveys").getAsJsonArray()) {
                    for (JsonElement i : s.getAsJsonObject().getAsJsonArray("Inscricoes")) {
                        if (i.getAsJsonObject().get("IdInscricao").getAsInt() == answer.get("IdInscricao").getAsInt()) {
                            survey = s.getAsJsonObject();
                            inscription = i.getAsJsonObject();
                        }
                    }
                }
                if (inscription == null || !login.equalsIgnoreCase(inscription.get("Login").getAsString())) {
                    return Reply.status(403, Router.error("Inscrição de outro participante."));
                }
                if (!open(survey)) {
                    return Reply.status(400, Router.error("Pesquisa fora do período de respostas."));
                }
                JsonObject question = findQuestion(survey, inscription.get("IdQuestionario").getAsInt(), answer.get("IdQuestao").getAsInt());
                if (question == null) {
                    return Reply.status(400, Router.error("Questão fora do questionário."));
                }
                JsonObject record = new JsonObject();
                record.add("IdPesquisa", survey.get("IdPesquisa"));
                record.add("IdInscricao", inscription.get("IdInscricao"));
                record.add("IdQuestao", question.get("IdQuestao"));
                record.add("CodObjetoAvaliado", inscription.get("CodObjetoAvaliado"));
                String type = question.get("Tipo").getAsString();
                if (type.equals("A")) {
                    if (!answer.has("RespostaAberta")) {
                        return Reply.status(400, Router.error("Resposta aberta não informada."));
                    }
                    record.add("Opcoes", new JsonArray());
                    record.add("Texto", answer.get("RespostaAberta"));
                } else {
                    JsonArray chosen = answer.has("RespostaFechada") ? answer.getAsJsonArray("RespostaFechada") : new JsonArray();
                    int max = type.equals("V") ? question.get("MaxRespostas").getAsInt() : 1;
                    if (chosen.size() == 0 || chosen.size() > max) {
                        return Reply.status(400, Router.error("Número de opções inválido na questão " + question.get("IdQuestao") + "."));
                    }
                    for (JsonElement option : chosen) {
                        if (findOption(question, option.getAsInt()) == null) {
                            return Reply.status(400, Router.error("Opção inválida: " + option));
                        }
                    }
                    record.add("Opcoes", chosen);
                    record.add("Texto", JsonNull.INSTANCE);
                }
                record.addProperty("Anonimo", anonymous);
                record.add("Login", anonymous ? JsonNull.INSTANCE : inscription.get("Login"));
                records.add(record);
            }
            JsonArray saved = store.section("surveyAnswers").getAsJsonArray();
            for (JsonElement element : records) {
                JsonObject record = element.getAsJsonObject();
                if (!record.get("Login").isJsonNull()) {
                    for (int i = saved.size() - 1; i >= 0; i--) {
                        JsonObject old = saved.get(i).getAsJsonObject();
                        if (old.get("IdInscricao").equals(record.get("IdInscricao")) && old.get("IdQuestao").equals(record.get("IdQuestao"))
                                && old.get("Login").equals(record.get("Login"))) {
                            saved.remove(i);
                        }
                    }
                }
                saved.add(record);
            }
        }
        return Reply.empty(204);
    }

    private static JsonObject wireQuestionnaire(Store store, JsonObject questionnaire, String login) {
        JsonArray questions = new JsonArray();
        for (JsonElement element : questionnaire.getAsJsonArray("Questoes")) {
            JsonObject question = element.getAsJsonObject();
            String questionRef = "qt" + question.get("IdQuestao").getAsString();
            JsonArray options = new JsonArray();
            int order = 1;
            for (JsonElement o : question.getAsJsonArray("Opcoes")) {
                JsonObject option = new JsonObject();
                option.addProperty("$id", "o" + o.getAsJsonObject().get("IdOpcao").getAsString());
                option.add("IdOpcao", o.getAsJsonObject().get("IdOpcao"));
                option.add("Descricao", o.getAsJsonObject().get("Descricao"));
                option.addProperty("Ordem", order++);
                option.addProperty("Peso", 1.0);
                option.add("OpcaoCerta", JsonNull.INSTANCE);
                options.add(option);
            }
            JsonObject inner = new JsonObject();
            inner.addProperty("$id", questionRef);
            inner.add("IdQuestao", question.get("IdQuestao"));
            inner.add("Enunciado", question.get("Enunciado"));
            inner.add("Tipo", question.get("Tipo"));
            inner.addProperty("Status", "A");
            inner.addProperty("GrauDificuldade", "N");
            inner.add("MaxRespostas", question.get("MaxRespostas"));
            inner.add("Opcaos", options);
            inner.add("Respostas", savedAnswers(store, question, questionRef, login));
            JsonObject link = new JsonObject();
            link.add("Obrigatoria", question.get("Obrigatoria"));
            link.addProperty("Oculta", false);
            link.add("Ordem", question.get("Ordem"));
            link.add("Grupo", JsonNull.INSTANCE);
            link.addProperty("Peso", 1.0);
            link.add("Questao", inner);
            questions.add(link);
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("$id", "q" + questionnaire.get("IdQuestionario").getAsString());
        inner.add("IdQuestionario", questionnaire.get("IdQuestionario"));
        inner.add("Descricao", questionnaire.get("Descricao"));
        inner.add("QuestionarioQuestaos", questions);
        JsonObject json = new JsonObject();
        json.addProperty("OrdemAleatoria", false);
        json.add("Ordem", questionnaire.get("Ordem"));
        json.add("TipoObjetoAvaliado", questionnaire.get("TipoObjetoAvaliado"));
        json.add("Questionario", inner);
        return json;
    }

    /** The user's saved (not anonymous) answers to the question: one entry per chosen option or the text. */
    private static JsonArray savedAnswers(Store store, JsonObject question, String questionRef, String login) {
        JsonArray result = new JsonArray();
        for (JsonElement element : store.section("surveyAnswers").getAsJsonArray()) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("Login").isJsonNull() || !login.equalsIgnoreCase(record.get("Login").getAsString())
                    || !record.get("IdQuestao").equals(question.get("IdQuestao"))) {
                continue;
            }
            JsonObject questionLink = new JsonObject();
            questionLink.addProperty("$ref", questionRef);
            if (!record.get("Texto").isJsonNull()) {
                JsonObject saved = new JsonObject();
                saved.add("CodObjetoAvaliado", record.get("CodObjetoAvaliado"));
                saved.add("RespostaAberta", record.get("Texto"));
                saved.add("Questao", questionLink);
                saved.add("Opcao", JsonNull.INSTANCE);
                result.add(saved);
            }
            for (JsonElement option : record.getAsJsonArray("Opcoes")) {
                JsonObject optionLink = new JsonObject();
                optionLink.addProperty("$ref", "o" + option.getAsString());
                JsonObject saved = new JsonObject();
                saved.add("CodObjetoAvaliado", record.get("CodObjetoAvaliado"));
                saved.add("RespostaAberta", JsonNull.INSTANCE);
                saved.add("Questao", questionLink);
                saved.add("Opcao", optionLink);
                result.add(saved);
            }
        }
        return result;
    }

    private static JsonObject wireInscription(Store store, JsonObject inscription, String login) {
        User user = null;
        for (User candidate : store.users()) {
            if (candidate.login.equalsIgnoreCase(login)) {
                user = candidate;
            }
        }
        JsonObject participant = new JsonObject();
        participant.add("IdParticipante", inscription.get("IdInscricao"));
        participant.addProperty("Nome", user.name);
        participant.addProperty("Tipo", user.personType);
        participant.addProperty("CodExterno", user.login);
        JsonObject questionnaire = new JsonObject();
        questionnaire.addProperty("$ref", "q" + inscription.get("IdQuestionario").getAsString());
        JsonObject json = new JsonObject();
        json.add("IdInscricao", inscription.get("IdInscricao"));
        json.add("CodObjetoAvaliado", inscription.get("CodObjetoAvaliado"));
        json.add("DescricaoObjetoAvaliado", inscription.get("DescricaoObjetoAvaliado"));
        json.add("Questionario", questionnaire);
        json.add("Participante", participant);
        return json;
    }

    private static JsonObject findQuestion(JsonObject survey, int questionnaireId, int questionId) {
        for (JsonElement q : survey.getAsJsonArray("Questionarios")) {
            if (q.getAsJsonObject().get("IdQuestionario").getAsInt() == questionnaireId) {
                for (JsonElement question : q.getAsJsonObject().getAsJsonArray("Questoes")) {
                    if (question.getAsJsonObject().get("IdQuestao").getAsInt() == questionId) {
                        return question.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static JsonObject findOption(JsonObject question, int optionId) {
        for (JsonElement option : question.getAsJsonArray("Opcoes")) {
            if (option.getAsJsonObject().get("IdOpcao").getAsInt() == optionId) {
                return option.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether now lies in the survey's answering period. */
    private static boolean open(JsonObject survey) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date now = new Date();
            return !now.before(format.parse(survey.get("DataInicial").getAsString()))
                    && !now.after(format.parse(survey.get("DataFinal").getAsString()));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON answer that keeps its null members (SurveyResponse requires some keys even when null). */
    private static Reply withNulls(int status, JsonObject json) {
        return Reply.bytes(status, json.toString().getBytes(Store.UTF8), "application/json; charset=utf-8");
    }

    /** The login the access key of the path belongs to, or null. */
    private static String login(Request request) {
        JsonElement login = request.store().section("surveyAccess").getAsJsonObject().get(request.pathParam("key"));
        return login == null ? null : login.getAsString();
    }
}
