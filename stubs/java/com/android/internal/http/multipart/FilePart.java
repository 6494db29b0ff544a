/*
 * Small stand-in for the multipart classes once hidden in Android (com.android.internal.http.multipart),
 * written from this app's calls: StringPart and FilePart describe the parts and MultipartEntity
 * hands them on to httpmime's MultipartEntityBuilder, which does the encoding.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A file field, sent as application/octet-stream under the file's own name.
 */
public class FilePart extends Part {

    private final File file;

    /**
     * Throws FileNotFoundException at once when there is no readable file, as the original did.
     */
    public FilePart(String name, File file) throws FileNotFoundException {
        super(name);
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException("File is not a normal file or is not readable: " + file);
        }
        this.file = file;
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        builder.addBinaryBody(getName(), file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
    }
}
