/*
 * Builds a tree of report categories from the dot-separated group path of each report.
 * createByReports walks the reports in order and reuses or creates one group node per path
 * segment, then hangs each report as a leaf under its last segment. Group nodes have a non-null
 * subCategory list and no report. Leaves have a report and a null subCategory, and findCategory
 * uses that to tell the two apart.
 */
package com.velsatro.vmobile.api.to.report;

import java.util.ArrayList;
import java.util.List;

public class Category {

    private Report report;
    private String description;
    private List<Category> subCategory;
    private String parentDescription;

    public Category(String parentDescription, String description, Report report, List<Category> subCategory){
        this.report = report;
        this.description = description;
        this.subCategory = subCategory;
        this.parentDescription = parentDescription;
    }

    /**
     * Example: Grupo "A.B" splits into A and B, so that report ends up as root, then A, then B,
     * then the leaf. A second report with Grupo "A" becomes a leaf directly under A. The returned
     * root has a null description and report, and top-level groups have a null parentDescription.
     */
    public static Category createByReports(ReportResponse report){

        List<Category> category = new ArrayList<>();

        for(Report r : report.getReports()){

            // split takes a regex, hence the escaped dot; a null Grupo throws a
            // NullPointerException here.
            String[] grupos = r.getGrupo().split("\\.");
            Category c = findCategory(grupos[0], category);
            if(c == null){
                c = new Category(null, grupos[0], null, new ArrayList<>());
                category.add(c);
            }
            childCategory(c, r, 1, grupos.length);
        }
        return new Category(null, null, null, category);
    }

    /**
     * nivelCorrente is the index of the next path segment to place. Once it reaches nivelMax, the
     * report is added as a leaf under parent, labelled with its Descricao.
     */
    private static void childCategory(Category parent, Report report, int nivelCorrente, int nivelMax){

        if(nivelCorrente < nivelMax){

            String[] grupos = report.getGrupo().split("\\.");
            Category c = findCategory(grupos[nivelCorrente], parent.getSubCategory());
            if(c == null){
                c = new Category(parent.getDescription(), grupos[nivelCorrente], null, new ArrayList<>());
                parent.getSubCategory().add(c);
            }
            childCategory(c, report, nivelCorrente + 1, nivelMax);
        }
        else {

            parent.getSubCategory().add(new Category(parent.getDescription(), report.getDescricao(), report, null));
        }
    }

    /**
     * Exact, case-sensitive match against group nodes only; leaves are skipped. The first match
     * wins, and it returns null when none matches.
     */
    private static Category findCategory(String description, List<Category> categories ){

        Category retorno = null;
        for(Category category : categories){

            if(category.getSubCategory() != null && category.getDescription().compareTo(description) == 0){

                retorno = category;
                break;
            }
        }
        return retorno;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public List<Category> getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(List<Category> subCategory) {
        this.subCategory = subCategory;
    }

    public String getParentDescription() {
        return parentDescription;
    }

    public void setParentDescription(String parentDescription) {
        this.parentDescription = parentDescription;
    }
}
