/*
 * Holds one report entry as plain fields with getters and setters, with no parsing of its own.
 * Category.createByReports reads Grupo as a dot-separated path and Descricao as the leaf label,
 * and it keeps the Report itself on that leaf.
 */
package com.velsatro.vmobile.api.to.report;

import com.velsatro.vmobile.api.to.To;

public class Report extends To {

    /**
     * Unset booleans default to false and unset ints to zero.
     */
    private boolean Ativo;
    private String Descricao;
    /**
     * Must be non-null for Category.createByReports. Each dot-separated segment becomes one nested
     * group, so "A.B.C" places the report three levels deep.
     */
    private String Grupo;
    private int IdLayout;
    private int IdSql;
    private String Mensagem;
    private String NomeImgIcone;
    private boolean Favorito;
    private boolean Native;
    private String Tipo;
    private int IdUserPref;

    public boolean isAtivo() {
        return Ativo;
    }

    public void setAtivo(boolean ativo) {
        Ativo = ativo;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public String getGrupo() {
        return Grupo;
    }

    public void setGrupo(String grupo) {
        Grupo = grupo;
    }

    public int getIdLayout() {
        return IdLayout;
    }

    public void setIdLayout(int idLayout) {
        IdLayout = idLayout;
    }

    public int getIdSql() {
        return IdSql;
    }

    public void setIdSql(int idSql) {
        IdSql = idSql;
    }

    public String getMensagem() {
        return Mensagem;
    }

    public void setMensagem(String mensagem) {
        Mensagem = mensagem;
    }

    public String getNomeImgIcone() {
        return NomeImgIcone;
    }

    public void setNomeImgIcone(String nome) {
        NomeImgIcone = nome;
    }

    public boolean isFavorito() {
        return Favorito;
    }

    public void setFavorito(boolean favorito) {
        Favorito = favorito;
    }

    public boolean isNative() {
        return Native;
    }

    public void setNative(boolean aNative) {
        Native = aNative;
    }

    public String getTipo() {
        return Tipo;
    }

    public void setTipo(String tipo) {
        Tipo = tipo;
    }

    public int getIdUserPref() {
        return IdUserPref;
    }

    public void setIdUserPref(int idUserPref) { IdUserPref = idUserPref; }
}
