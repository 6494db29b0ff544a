package com.velsatro.vmobile.stub.server;

/** The endpoints of one domain; register adds them to the router. */
public interface Endpoints {
    void register(Router router);
}
