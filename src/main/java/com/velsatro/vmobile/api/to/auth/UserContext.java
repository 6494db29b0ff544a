/*
 * A flat copy of one EducationalContext's codes and switches, plus a UsrType text that the copy
 * leaves unset. The copy constructor reads through EducationalContext's getters and so inherits
 * their defaults: five codes become "" instead of null, and SchoolTestValueEnabled becomes 1 when
 * absent. After construction the object is independent get/set state.
 */
package com.velsatro.vmobile.api.to.auth;

import com.velsatro.vmobile.api.to.To;

public class UserContext extends To {

	private String CodColigada;
    private String CodFilial;
    private String CodTipoCurso;
    private String CodHabilitacaoFilial;
    private String CodPerlet;
    private String CodTurmaDisc;
    private String CodCurso;
    private String CodTurma;
    /**
     * The copy constructor does not fill this field; it stays null until setUsrType is called.
     */
    private String UsrType;
    private int SchoolAbscenseEnabled;
    private String RA;
    private int NeedsConfirmationForGivenClass;
    /**
     * This is a primitive int, while the source keeps an Integer. The source getter never yields
     * null, so the unboxing in the copy constructor cannot fail.
     */
    private int SchoolTestValueEnabled;
    
    /**
     * Leaves every field at its Java default: null for the strings and 0 for the ints. That
     * includes SchoolTestValueEnabled, which the copy constructor would set to 1 when the source
     * has no value.
     */
    public UserContext() {
		super();
	}
    
    public UserContext(ContextResponse.EducationalContext educationalContext) {
        this.CodColigada = educationalContext.getCodColigada();
        this.CodFilial = educationalContext.getCodFilial();
        this.CodTipoCurso = educationalContext.getCodTipoCurso();
        this.CodHabilitacaoFilial = educationalContext.getCodHabilitacaoFilial();
        this.CodPerlet = educationalContext.getCodPerlet();
        // CodTurmaDisc, CodTurma and RA come from getters with no default, so a null in the source
        // arrives here as null.
        this.CodTurmaDisc = educationalContext.getCodTurmaDisc();
        this.CodCurso = educationalContext.getCodCurso();
        this.CodTurma = educationalContext.getCodTurma();
        this.SchoolAbscenseEnabled = educationalContext.getSchoolAbscenseEnabled();
        this.RA = educationalContext.getRA();
        this.NeedsConfirmationForGivenClass = educationalContext.getNeedsConfirmationForGivenClass();
        // An EducationalContext with no SchoolTestValueEnabled arrives here as 1, not 0.
        this.SchoolTestValueEnabled = educationalContext.getSchoolTestValueEnabled();
    }

    public String getCodColigada() {
        return CodColigada;
    }

    public void setCodColigada(String codColigada) {
        CodColigada = codColigada;
    }

    public String getCodFilial() {
        return CodFilial;
    }

    public void setCodFilial(String codFilial) {
        CodFilial = codFilial;
    }

    public String getCodTipoCurso() {
        return CodTipoCurso;
    }

    public void setCodTipoCurso(String codTipoCurso) {
        CodTipoCurso = codTipoCurso;
    }

    /**
     * After the copy constructor this is "" rather than null, matching the source getter.
     */
    public String getCodHabilitacaoFilial() {
        return CodHabilitacaoFilial;
    }

    public void setCodHabilitacaoFilial(String codHabilitacaoFilial) {
        CodHabilitacaoFilial = codHabilitacaoFilial;
    }

    public String getCodPerlet() {
        return CodPerlet;
    }

    public void setCodPerlet(String codPerlet) {
        CodPerlet = codPerlet;
    }

    public String getCodTurmaDisc() {
        return CodTurmaDisc;
    }

    public void setCodTurmaDisc(String codTurmaDisc) {
        CodTurmaDisc = codTurmaDisc;
    }

    public String getCodCurso() {
        return CodCurso;
    }

    public void setCodCurso(String codCurso) {
        CodCurso = codCurso;
    }

    public String getCodTurma() {
        return CodTurma;
    }

    public void setCodTurma(String codTurma) {
        CodTurma = codTurma;
    }

    public String getUsrType() {
        return UsrType;
    }

    public void setUsrType(String usrType) {
        UsrType = usrType;
    }

    public int getSchoolAbscenseEnabled() {
        return SchoolAbscenseEnabled;
    }

    public void setSchoolAbscenseEnabled(int schoolAbscenseEnabled) {
        SchoolAbscenseEnabled = schoolAbscenseEnabled;
    }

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
        NeedsConfirmationForGivenClass = needsConfirmationForGivenClass;
    }

    public int getSchoolTestValueEnabled() {
        return SchoolTestValueEnabled;
    }

    public void setSchoolTestValueEnabled(int schoolTestValueEnabled) {
        SchoolTestValueEnabled = schoolTestValueEnabled;
    }
}
