/*
 * Turns a filled-in questionnaire into a JSON answers payload and posts it with setSurvey, and
 * fetches a questionnaire by id with getSurvey, parsing the body into a SurveyResponse. Neither
 * method throws. Exceptions are caught, their message is stored through setError, and the stack
 * trace is printed. setSurvey makes no request at all when no question has an answer.
 */
package com.velsatro.vmobile.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velsatro.vmobile.api.to.survey.SetSurveyAnswerRequest;
import com.velsatro.vmobile.api.to.survey.SetSurveyResponse;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

public final class SurveyApi {


    /**
     * The url is used as given. Each question yields at most one JSON entry, and only when it
     * carries an answer. On 200 or 204 the result is marked successful. Any other code replaces it
     * with a SetSurveyResponse parsed from the error body.
     */
    public static SetSurveyResponse setSurvey(SetSurveyAnswerRequest resposta, String url) {
        SetSurveyResponse response = new SetSurveyResponse();
        Hashtable<String, String> headers = new Hashtable<>();
        try {
            JsonArray answers = new JsonArray();
            JsonObject answer;
            for (SurveyResponse.Questao questao : resposta.getQuestionario().getQuestoes()) {
                answer = new JsonObject();
                answer.addProperty("IdQuestao", questao.getIdQuestao());

                // CodObjetoAvaliado is checked only inside the IdInscricao check, so it is never
                // sent without IdInscricao.
                if (resposta.getAvaliado() != null && resposta.getAvaliado().getIdInscricao() != null) {
                    answer.addProperty("IdInscricao", resposta.getAvaliado().getIdInscricao());
                    if (resposta.getAvaliado().getCodObjetoAvaliado() != null) {
                        answer.addProperty("CodObjetoAvaliado", resposta.getAvaliado().getCodObjetoAvaliado());
                    }
                }

                // A null type throws here, and the outer catch turns that into an error result.
                // For types V and U, each option with a non-null answer adds its IdOpcao. For
                // example, options 4, 7 and 9 with answers on 4 and 9 give RespostaFechada [4,9].
                // An empty array is left out.
                if ((questao.getTipo().equals("V") || questao.getTipo().equals("U")) && questao.getOpcaos() != null) {
                    JsonArray respostasFechadas = new JsonArray();
                    JsonPrimitive element;
                    for (SurveyResponse.OpcaoQuestao opcao : questao.getOpcaos()) {
                        if (opcao.getResposta() != null) {
                            element = new JsonPrimitive(opcao.getIdOpcao());
                            respostasFechadas.add(element);
                        }
                    }
                    if (respostasFechadas.size() > 0) {
                        answer.add("RespostaFechada", respostasFechadas);
                    }
                } else if (questao.getTipo().equals("A") && questao.getResposta() != null) {
                    answer.addProperty("RespostaAberta", questao.getResposta());
                }

                // Entries holding only IdQuestao and enrolment fields are dropped, because they
                // carry no answer.
                if (answer.get("RespostaFechada") != null || answer.get("RespostaAberta") != null) {
                    answers.add(answer);
                }
            }

            // With nothing answered there is nothing to send, so success is reported without a
            // request.
            if (answers.size() == 0) {
                response.setSuccess(true);
                return response;
            }

            JsonObject parameters = new JsonObject();
            parameters.add("answers", answers);
            parameters.addProperty("anonimo", resposta.getAnonimo());
            String jsonString = parameters.toString();

            headers.put("content-type", "application/json; charset=utf-8");
            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.POST, headers, jsonString);
            if (httpResponse.getCode() == 200 || httpResponse.getCode() == 204) {
                response.setSuccess(true);
            } else {
                String responseData = new String(httpResponse.getData());
                response = SetSurveyResponse.createByJson(responseData, SetSurveyResponse.class);
            }
        } catch (Exception e) {
            response.setError(e.getMessage());
            e.printStackTrace();
        }
        return response;
    }

    public static SurveyResponse getSurvey(String idPesquisa, String host) {
        SurveyResponse result = new SurveyResponse();
        Hashtable<String, String> headers = new Hashtable<>();
        String url;
        // For example, host "H" and id "12" give "H/12?json=true".
        url = String.format("%s/%s?json=true", host, idPesquisa);
        try {
            headers.put("content-type", "application/json");
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

            // Any other code returns the empty SurveyResponse created above, with no error set.
            // The body must be a JSON object, because getAsJsonObject throws on an array or
            // primitive, and that is reported through setError.
            if (response.getCode() == 200) {
                String jsonStr = new String(response.getData(), "UTF-8");

                Gson gson = new Gson();
                JsonElement element = gson.fromJson(jsonStr, JsonElement.class);
                JsonObject jsonObj = element.getAsJsonObject();
                result = new SurveyResponse(jsonObj);
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
}
