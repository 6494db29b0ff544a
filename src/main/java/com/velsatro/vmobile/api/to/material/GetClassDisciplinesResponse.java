/*
 * Carries the reply that lists disciplines: a success flag, error and warning texts, and a list of
 * code and name pairs. All of it is filled only through setters.
 */
package com.velsatro.vmobile.api.to.material;

import com.velsatro.vmobile.api.to.To;

import java.util.List;

public class GetClassDisciplinesResponse extends To {

    private String Error;
    private boolean Success;
    private String Warning;
    /**
     * Null until setClassDisciplines is called; the list passed in is kept by reference.
     */
    private List<Discipline> ClassDisciplines;

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public String getWarning() {
        return Warning;
    }

    public void setWarning(String warning) {
        Warning = warning;
    }

    public List<Discipline> getClassDisciplines() {
        return ClassDisciplines;
    }

    public void setClassDisciplines(List<Discipline> classDisciplines) {
        ClassDisciplines = classDisciplines;
    }

    public static class Discipline {

        /**
         * The same field name and type appear on ClassDisciplineFileListResponse.DisciplineFile.
         */
        private String ClassDisciplineCode;
        private String DisciplineName;

        public String getClassDisciplineCode() {
            return ClassDisciplineCode;
        }

        public void setClassDisciplineCode(String classDisciplineCode) {
            ClassDisciplineCode = classDisciplineCode;
        }

        public String getDisciplineName() {
            return DisciplineName;
        }

        public void setDisciplineName(String disciplineName) {
            DisciplineName = disciplineName;
        }
    }
}
