/*
 * Holds a context lookup reply: a success flag, error, warning and user name texts, and a list of
 * EducationalContext entries, each with code fields and integer switches. The outer class is plain
 * get/set state, while the nested class adds defaults on the read side: five code getters turn
 * null or empty into "", and getSchoolTestValueEnabled turns null into 1. EducationalContext is a
 * non-static inner class, so each instance is tied to an enclosing ContextResponse instance, and
 * both classes extend To.
 */
package com.velsatro.vmobile.api.to.auth;

import android.text.TextUtils;

import com.velsatro.vmobile.api.to.To;

import java.util.List;

public class ContextResponse extends To {

    /**
     * errorCode is a separate field from Error; each has its own getter and setter, and neither is
     * derived from Success.
     */
    private String errorCode;
    private List<EducationalContext> Contexts;
    private String Error;
    private String Warning;
    private String UserName;
    private boolean Success;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String error) {
        this.errorCode = error;
    }

    public List<EducationalContext> getContexts() {
        return Contexts;
    }

    public void setContexts(List<EducationalContext> contexts) {
        Contexts = contexts;
    }

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        this.Error = error;
    }

    public String getWarning() {
        return Warning;
    }

    public void setWarning(String warning) {
        Warning = warning;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    /**
     * Because this is a non-static inner class, creating one needs an enclosing ContextResponse
     * instance, as in outer.new EducationalContext(), and the new object keeps a reference to that
     * outer object.
     */
    public class EducationalContext extends To {

        /**
         * These key strings match the upper-cased names of the code fields below; they are
         * constants only and do not change what the getters return.
         */
        public static final String FIELD_CODCOLIGADA = "CODCOLIGADA";
        public static final String FIELD_CODFILIAL = "CODFILIAL";
        public static final String FIELD_CODTIPOCURSO = "CODTIPOCURSO";
        public static final String FIELD_CODHABILITACAOFILIAL = "CODHABILITACAOFILIAL";
        public static final String FIELD_CODPERLET = "CODPERLET";
        public static final String FIELD_CODTURMADISC = "CODTURMADISC";
        public static final String FIELD_CODCURSO = "CODCURSO";
        public static final String FIELD_CODTURMA = "CODTURMA";
        public static final String FIELD_CHAPAFUNCIONARIO = "CHAPAFUNCIONARIO";
        public static final String FIELD_CODUSUARIO = "CODUSUARIO";
        public static final String FIELD_RA = "RA";

        /**
         * These are integer values for TipoContexto. The same 2 and 3 appear as person-type
         * strings in UserSession, where "2" selects the student slot and "3" the teacher slot.
         */
        public static final int TIPO_CONTEXTO_ALUNO = 2;
        public static final int TIPO_CONTEXTO_PROFESSOR = 3;

        private String __type;
        private String userName;
        private String CodColigada;
        private String CodCurso;
        private String CodFilial;
        private String CodPerlet;
        private String CodTipoCurso;
        private int SchoolAbscenseEnabled;
        private String CodTurma;
        private String CodTurmaDisc;
        private String CodHabilitacaoFilial;
        private String Contexto;
        private int TipoContexto;
        private String RA;
        private int NeedsConfirmationForGivenClass;
        /**
         * Unlike the other switches, this is a boxed Integer, so an absent value stays null and
         * getSchoolTestValueEnabled can give it a default; the int switches simply read 0 when
         * never set.
         */
        private Integer SchoolTestValueEnabled;

        public String getType() {
            return __type;
        }

        public void setType(String type) {
            this.__type = type;
        }

        public String getCodColigada() {
            // Null and "" both come back as "", so callers always get a non-null string; for
            // example, a null CodColigada reads as "" and UserContext copies that "" rather than
            // null.
            return !TextUtils.isEmpty(CodColigada) ? CodColigada : "";
        }

        public void setCodColigada(String codColigada) {
            CodColigada = codColigada;
        }

        public String getCodCurso() {
            return !TextUtils.isEmpty(CodCurso) ? CodCurso : "";
        }

        public void setCodCurso(String codCurso) {
            CodCurso = codCurso;
        }

        public String getCodFilial() {
            return !TextUtils.isEmpty(CodFilial) ? CodFilial : "";
        }

        public void setCodFilial(String codFilial) {
            CodFilial = codFilial;
        }

        public String getCodPerlet() {
            return !TextUtils.isEmpty(CodPerlet) ? CodPerlet : "";
        }

        public void setCodPerlet(String codPerlet) {
            CodPerlet = codPerlet;
        }

        public String getCodTipoCurso() {
            return !TextUtils.isEmpty(CodTipoCurso) ? CodTipoCurso : "";
        }

        public void setCodTipoCurso(String codTipoCurso) {
            CodTipoCurso = codTipoCurso;
        }

        /**
         * Unlike the code getters above, this applies no default, so Contexto may come back null.
         */
        public String getContexto() {
            return Contexto;
        }

        public void setContexto(String contexto) {
            Contexto = contexto;
        }

        public int getTipoContexto() {
            return TipoContexto;
        }

        public void setTipoContexto(int tipoContexto) {
            TipoContexto = tipoContexto;
        }

        /**
         * CodTurma and CodTurmaDisc are returned raw and can be null, while the other code getters
         * never return null.
         */
        public String getCodTurma() {
            return CodTurma;
        }

        public void setCodTurma(String codTurma) {
            CodTurma = codTurma;
        }

        public String getCodTurmaDisc() {
            return CodTurmaDisc;
        }

        public void setCodTurmaDisc(String codTurmaDisc) {
            CodTurmaDisc = codTurmaDisc;
        }

        public String getCodHabilitacaoFilial() {
            // This follows the same null-or-empty to "" rule as the other code getters.
            return !TextUtils.isEmpty(CodHabilitacaoFilial) ? CodHabilitacaoFilial : "";
        }

        public void setCodHabilitacaoFilial(String codHabilitacaoFilial) {
            CodHabilitacaoFilial = codHabilitacaoFilial;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String value) {
            userName = value;
        }

        public int getSchoolAbscenseEnabled() {
            return SchoolAbscenseEnabled;
        }

        public void setSchoolAbscenseEnabled(int value) {
            SchoolAbscenseEnabled = value;
        }

        /**
         * RA is returned raw, so a null value passes into UserContext unchanged.
         */
        public String getRA() {
            return RA;
        }

        public void setRA(String RA) {
            this.RA = RA;
        }

        public int getNeedsConfirmationForGivenClass() {
            return NeedsConfirmationForGivenClass;
        }

        public void setNeedsConfirmationForGivenClass(int needsConfirmationForGivenClass) {
            this.NeedsConfirmationForGivenClass = needsConfirmationForGivenClass;
        }

        public Integer getSchoolTestValueEnabled() {
            // An unset value reads as 1 while a stored 0 stays 0; for example, null gives 1, 0
            // gives 0 and 2 gives 2. The result is never null, so UserContext can unbox it into
            // its int field.
            return SchoolTestValueEnabled == null ? 1 : SchoolTestValueEnabled;
        }

        public void setSchoolTestValueEnabled(Integer schoolTestValueEnabled) {
            SchoolTestValueEnabled = schoolTestValueEnabled;
        }
    }

}
