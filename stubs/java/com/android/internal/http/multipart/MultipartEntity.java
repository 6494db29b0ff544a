/*
 * Small stand-in for the multipart classes once hidden in Android (com.android.internal.http.multipart),
 * written from this app's calls: StringPart and FilePart describe the parts and MultipartEntity
 * hands them on to httpmime's MultipartEntityBuilder, which does the encoding.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.params.HttpParams;

/**
 * A multipart/form-data request body made of the given parts. Its content type carries the
 * boundary, taken from the "http.method.multipart.boundary" parameter when the request sets one,
 * otherwise generated.
 */
public class MultipartEntity extends HttpEntityWrapper {

    public static final String MULTIPART_BOUNDARY = "http.method.multipart.boundary";

    public MultipartEntity(Part[] parts, HttpParams params) {
        super(build(parts, (String) params.getParameter(MULTIPART_BOUNDARY)));
    }

    private static org.apache.http.HttpEntity build(Part[] parts, String boundary) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        if (boundary != null) {
            builder.setBoundary(boundary);
        }
        for (Part part : parts) {
            part.addTo(builder);
        }
        return builder.build();
    }
}
