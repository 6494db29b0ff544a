package com.velsatro.vmobile.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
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

    /**
     * Reads the seed file, then each domain's seed file beside it (seed-*.json), whose top-level
     * sections join the seed's.
     */
    static Store load(String path) throws IOException {
        JsonObject seed = read(Paths.get(path));
        try (DirectoryStream<Path> domains = Files.newDirectoryStream(Paths.get(path).getParent(), "seed-*.json")) {
            for (Path domain : domains) {
                for (Map.Entry<String, JsonElement> section : read(domain).entrySet()) {
                    seed.add(section.getKey(), section.getValue());
                }
            }
        }
        return new Store(seed);
    }

    private static JsonObject read(Path file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(file), UTF8)).getAsJsonObject();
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
