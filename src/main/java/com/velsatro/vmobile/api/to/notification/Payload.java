package com.velsatro.vmobile.api.to.notification;

import com.google.gson.JsonObject;
import com.velsatro.vmobile.api.to.To;

/**
 * What a push points to. PayloadType is AL (alert), MT (material file), RP (report) or PS
 * (survey); each type uses its own keys. P holds the free parameters, e.g. RA, Host, IdPesquisa.
 */
public class Payload extends To {

    private String PayloadType;
    private String Title;
    private String ClassDisciplineCode;
    private String FileId;
    private String FileName;
    private String FileUrl;
    private String IdLayout;
    private String IdSql;
    /**
     * Survey period, as yyyy-MM-dd'T'HH:mm:ss.
     */
    private String DataInicial;
    private String DataFinal;
    private String IdPesquisa;
    private String SurveyHost;
    private JsonObject P;

    public String getPayloadType() {
        return PayloadType;
    }

    public String getTitle() {
        return Title;
    }

    public String getClassDisciplineCode() {
        return ClassDisciplineCode;
    }

    public String getFileId() {
        return FileId;
    }

    public String getFileName() {
        return FileName;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public String getIdLayout() {
        return IdLayout;
    }

    public String getIdSql() {
        return IdSql;
    }

    public String getDataInicial() {
        return DataInicial;
    }

    public String getDataFinal() {
        return DataFinal;
    }

    public String getIdPesquisa() {
        return IdPesquisa;
    }

    public void setIdPesquisa(String idPesquisa) {
        IdPesquisa = idPesquisa;
    }

    public String getSurveyHost() {
        return SurveyHost;
    }

    public void setSurveyHost(String surveyHost) {
        SurveyHost = surveyHost;
    }

    public JsonObject getParameters() {
        return P;
    }
}
