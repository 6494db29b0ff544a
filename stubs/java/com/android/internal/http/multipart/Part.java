/*
 * Small stand-in for the multipart classes once hidden in Android (com.android.internal.http.multipart),
 * written from this app's calls: StringPart and FilePart describe the parts and MultipartEntity
 * hands them on to httpmime's MultipartEntityBuilder, which does the encoding.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * One named part of a multipart/form-data body.
 */
public abstract class Part {

    private final String name;

    protected Part(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds this part to the body being built.
     */
    abstract void addTo(MultipartEntityBuilder builder);
}
