package com.velsatro.vmobile.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * Sign-in, the user's educational contexts and system parameters. The `l` query of the sign-in is
 * the person type the user signs in as ("2" student, "3" teacher).
 */
public final class AuthEndpoints implements Endpoints {

    @Override
    public void register(Router router) {
        router.addOpen("GET", "/RESTfulServices.svc/user/auth", this::authenticate);
        router.get("/RESTfulServices.svc/user/context", this::contexts);
        router.get("/api/system/params", this::params);
    }

    /** Checks the vmu login and the Base64 vmp password; on success issues a new token. */
    private Reply authenticate(Request request) {
        String login = request.header("vmu");
        String encodedPassword = request.header("vmp");
        if (login == null || login.isEmpty() || encodedPassword == null || encodedPassword.isEmpty()) {
            return Reply.status(400, Router.error("Informe o usuário e a senha."));
        }
        String password;
        try {
            password = new String(Base64.getDecoder().decode(encodedPassword), Store.UTF8);
        } catch (IllegalArgumentException e) {
            return Reply.status(400, Router.error("Senha em formato inválido."));
        }
        User user = request.store().findUser(login, request.query("l"));
        if (user == null || !user.password.equals(password)) {
            return Reply.status(401, Router.error("Usuário ou senha inválidos."));
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.addProperty("Token", request.store().newSession(user));
        json.addProperty("UserName", user.name);
        json.addProperty("PersonType", user.personType);
        return Reply.ok(json);
    }

    /** The signed-in user's educational contexts, each carrying the user's name. */
    private Reply contexts(Request request) {
        User user = request.user();
        JsonArray contexts = new JsonArray();
        if (user.contexts != null) {
            for (JsonElement element : user.contexts) {
                JsonObject context = element.getAsJsonObject().deepCopy();
                context.addProperty("userName", user.name);
                contexts.add(context);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.addProperty("UserName", user.name);
        json.add("Contexts", contexts);
        return Reply.ok(json);
    }

    /** The signed-in user's system parameters (menu switches). */
    private Reply params(Request request) {
        User user = request.user();
        JsonObject json = new JsonObject();
        json.addProperty("Success", true);
        json.add("Parameters", user.params != null ? user.params : new JsonObject());
        return Reply.ok(json);
    }
}
