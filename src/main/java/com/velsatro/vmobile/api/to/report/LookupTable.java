package com.velsatro.vmobile.api.to.report;

import com.velsatro.vmobile.api.to.To;

/**
 * One choice of a lookup report parameter: the code is sent, the description is shown.
 */
public class LookupTable extends To {

    private String Codigo;
    private String Descricao;

    public String getCodigo() {
        return Codigo;
    }

    public String getDescricao() {
        return Descricao;
    }
}
