/*
 * Holds the reply to a request for a class discipline's files: a success flag, error and warning
 * texts, and a list of file descriptors. Nothing here parses JSON. Values arrive through the
 * setters, and any field not set stays null, false or zero.
 */
package com.velsatro.vmobile.api.to.material;

import com.velsatro.vmobile.api.to.To;

import java.util.List;

public class ClassDisciplineFileListResponse extends To {

    private String Error;
    private boolean Success;
    private String Warning;
    /**
     * Null until setFileList runs, and the list passed in is kept by reference without a copy, so
     * callers must handle a null list.
     */
    private List<DisciplineFile> FileList;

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

    public List<DisciplineFile> getFileList() {
        return FileList;
    }

    public void setFileList(List<DisciplineFile> fileList) {
        FileList = fileList;
    }

    /**
     * Describes one file with an id, two name fields (FileName and FileNameUI), its size as a long
     * in FileSize and as text in FileSizeUI, the ClassDisciplineCode it carries, a creation date
     * and a URL.
     */
    public static class DisciplineFile {

        private String FileId;
        private String FileName;
        private String FileNameUI;
        private long FileSize;
        private String ClassDisciplineCode;
        private String FileSizeUI;
        /**
         * The creation date is kept as a plain string; no parsing or format check happens here.
         */
        private String FileCreatedDate;
        private String FileUrl;

        public String getFileId() {
            return FileId;
        }

        public void setFileId(String fileId) {
            FileId = fileId;
        }

        public String getFileName() {
            return FileName;
        }

        public void setFileName(String fileName) {
            FileName = fileName;
        }

        public String getFileNameUI() {
            return FileNameUI;
        }

        public void setFileNameUI(String fileNameUI) {
            FileNameUI = fileNameUI;
        }

        public long getFileSize() {
            return FileSize;
        }

        public void setFileSize(long fileSize) {
            FileSize = fileSize;
        }

        public String getClassDisciplineCode() {
            return ClassDisciplineCode;
        }

        public void setClassDisciplineCode(String classDisciplineCode) {
            ClassDisciplineCode = classDisciplineCode;
        }

        public String getFileSizeUI() {
            return FileSizeUI;
        }

        public void setFileSizeUI(String fileSizeUI) {
            FileSizeUI = fileSizeUI;
        }

        public String getFileCreatedDate() {
            return FileCreatedDate;
        }

        public void setFileCreatedDate(String fileCreatedDate) {
            FileCreatedDate = fileCreatedDate;
        }

        public String getFileUrl() {
            return FileUrl;
        }

        public void setFileUrl(String fileUrl) {
            FileUrl = fileUrl;
        }
    }
}
