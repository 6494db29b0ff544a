/*
 * Holds one survey answer as a mutable bean: the enrollment being evaluated, the filled-in
 * questionnaire and an anonymity flag, each read and written through its own getter and setter.
 */
package com.velsatro.vmobile.api.to.survey;

import com.velsatro.vmobile.api.to.To;

public class SetSurveyAnswerRequest extends To
{
    private SurveyResponse.Inscricao Avaliado;
    private SurveyResponse.Questionario Questionario;
    /**
     * A boxed Boolean, so it stays null until set, which is a different value from false.
     */
    private Boolean Anonimo;

    public SurveyResponse.Inscricao getAvaliado()
    {
        return Avaliado;
    }

    public void setAvaliado(SurveyResponse.Inscricao avaliado)
    {
        Avaliado = avaliado;
    }

    public SurveyResponse.Questionario getQuestionario()
    {
        return Questionario;
    }

    public void setQuestionario(SurveyResponse.Questionario questionario)
    {
        Questionario = questionario;
    }

    public Boolean getAnonimo()
    {
        return Anonimo;
    }

    public void setAnonimo(Boolean anonimo)
    {
        Anonimo = anonimo;
    }
}
