package com.velsatro.vmobile.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's in-memory state: the users of the seed, the sessions (token to user) and the other
 * top-level sections of the seed, one per domain (e.g. "feeds"), which the domain handlers read and
 * change in place.
 */
public final class Store {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    private final JsonObject seed;
    private final List<User> users;
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private Store(JsonObject seed) {
        this.seed = seed;
        this.users = new Gson().fromJson(seed.get("users"), new TypeToken<List<User>>() { }.getType());
    }

    static Store load(String path) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(path)), UTF8);
        return new Store(new JsonParser().parse(json).getAsJsonObject());
    }

    public List<User> users() {
        return users;
    }

    /** The user with this login and person type, or null. Logins are compared ignoring case. */
    public User findUser(String login, String personType) {
        for (User user : users) {
            if (user.login.equalsIgnoreCase(login) && user.personType.equals(personType)) {
                return user;
            }
        }
        return null;
    }

    /** Issues a new random token for the user. */
    public String newSession(User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        sessions.put(token.toString(), user);
        return token.toString();
    }

    /** The user signed in with this token, or null when the token is missing or unknown. */
    public User userForToken(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** A domain's section of the seed (a mutable JSON tree), or null when the seed has none. */
    public JsonElement section(String name) {
        return seed.get(name);
    }
}
