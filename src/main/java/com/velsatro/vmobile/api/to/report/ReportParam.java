/*
 * Describes one input parameter of a report: Nome, Titulo, Mensagem, Ordem, a Tipo code, the flags
 * Lookup, MultiSelection, Obrigatorio and Senha, an optional lookup table and a free tag object.
 * All values are set through setters.
 */
package com.velsatro.vmobile.api.to.report;

import com.velsatro.vmobile.api.to.To;

import java.util.List;

public class ReportParam extends To {

    /**
     * Codes for the Tipo field. getTipo returns one of these as a plain int, and nothing here
     * rejects other values.
     */
    public final static int STRING = 0;
    public final static int INTEGER = 1;
    public final static int DECIMAL = 2;
    public final static int DATE_TIME = 3;

    private String Nome;
    private String Titulo;
    private boolean Lookup;
    private String Mensagem;
    private boolean MultiSelection;
    private boolean Obrigatorio;
    private boolean Senha;
    private int Ordem;
    private int Tipo;
    /**
     * Null until setLookupTable is called; the list is stored by reference.
     */
    private List<LookupTable> lookupTable;
    private Object tag;

    public boolean isLookup() {
        return Lookup;
    }

    public void setLookup(boolean lookup) {
        Lookup = lookup;
    }

    public String getMensagem() {
        return Mensagem;
    }

    public void setMensagem(String mensagem) {
        Mensagem = mensagem;
    }

    public boolean isMultiSelection() {
        return MultiSelection;
    }

    public void setMultiSelection(boolean multiSelection) {
        MultiSelection = multiSelection;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public boolean isObrigatorio() {
        return Obrigatorio;
    }

    public void setObrigatorio(boolean obrigatorio) {
        Obrigatorio = obrigatorio;
    }

    public int getOrdem() {
        return Ordem;
    }

    public void setOrdem(int ordem) {
        Ordem = ordem;
    }

    public boolean isSenha() {
        return Senha;
    }

    public void setSenha(boolean senha) {
        Senha = senha;
    }

    public int getTipo() {
        return Tipo;
    }

    public void setTipo(int tipo) {
        Tipo = tipo;
    }

    public String getTitulo() {
        return Titulo;
    }

    public void setTitulo(String titulo) {
        Titulo = titulo;
    }

    public List<LookupTable> getLookupTable() {
        return lookupTable;
    }

    public void setLookupTable(List<LookupTable> lookupTable) {
        this.lookupTable = lookupTable;
    }

    /**
     * Overrides the tag accessors inherited from To and keeps the value in this class's own tag
     * field.
     */
    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }
}
