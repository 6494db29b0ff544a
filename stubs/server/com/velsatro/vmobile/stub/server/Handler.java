package com.velsatro.vmobile.stub.server;

/** Answers one request. */
public interface Handler {
    Reply handle(Request request) throws Exception;
}
