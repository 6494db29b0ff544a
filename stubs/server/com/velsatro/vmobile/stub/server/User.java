package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A user of the seed: login, password, person type ("2" student, "3" teacher), name, educational
 * contexts (in the shape ContextResponse.EducationalContext reads) and system parameters.
 */
public final class User {
    public String login;
    public String password;
    public String personType;
    public String name;
    public JsonArray contexts;
    public JsonObject params;
}
