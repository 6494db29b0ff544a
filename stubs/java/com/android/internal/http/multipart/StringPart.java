/*
 * Small stand-in for the multipart classes once hidden in Android (com.android.internal.http.multipart),
 * written from this app's calls: StringPart and FilePart describe the parts and MultipartEntity
 * hands them on to httpmime's MultipartEntityBuilder, which does the encoding.
 */
package com.android.internal.http.multipart;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A text form field, sent as UTF-8 plain text.
 */
public class StringPart extends Part {

    private final String value;

    public StringPart(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        builder.addTextBody(getName(), value, ContentType.create("text/plain", Consts.UTF_8));
    }
}
