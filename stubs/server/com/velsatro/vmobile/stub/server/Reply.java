package com.velsatro.vmobile.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** Status code and body (JSON, or raw bytes) of an answer. */
public final class Reply {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int status;
    final byte[] body;
    final String contentType;

    private Reply(int status, byte[] body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    /** 200 with the object as JSON (a JsonElement or any object Gson can write). */
    public static Reply ok(Object json) {
        return status(200, json);
    }

    public static Reply status(int status, Object json) {
        return new Reply(status, GSON.toJson(json).getBytes(Store.UTF8), "application/json; charset=utf-8");
    }

    public static Reply bytes(int status, byte[] body, String contentType) {
        return new Reply(status, body, contentType);
    }

    /** An answer without body. */
    public static Reply empty(int status) {
        return new Reply(status, new byte[0], null);
    }
}
