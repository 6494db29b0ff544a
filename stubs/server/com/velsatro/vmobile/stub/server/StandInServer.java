package com.velsatro.vmobile.stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement for the school's backend, which can't be had here. It serves the
 * URLs the app calls on http://127.0.0.1:18089 (the hosts in res/values/strings.xml), keeps its
 * state in memory (loaded from stubs/server/seed.json at each start) and answers from that state
 * and the request. Tests and the start command run it in-process.
 *
 * Each domain registers its endpoints in its own Endpoints class, listed in DOMAINS.
 */
public final class StandInServer {

    public static final int PORT = 18089;
    public static final String SEED_FILE = "stubs/server/seed.json";

    /** One entry per domain; a later domain adds its Endpoints class here. */
    private static final Endpoints[] DOMAINS = {
            new AuthEndpoints(),
            new TicketEndpoints(),
            new LibraryEndpoints(),
            new ChatEndpoints(),
            new SchoolEndpoints(),
            new CourseMaterialEndpoints(),
            new SchoolAttendanceEndpoints(),
            new NotificationEndpoints(),
            new SurveyEndpoints(),
            new FeedEndpoints(),
            new ProfileEndpoints(),
            new ReportEndpoints(),
            new LmsEndpoints(),
            new CoachingEndpoints(),
            new PlanningEndpoints(),
    };

    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;

    private StandInServer() {
    }

    /** Loads the seed and starts serving; does nothing when already started. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            store = Store.load(SEED_FILE);
            Router router = new Router(store);
            for (Endpoints domain : DOMAINS) {
                domain.register(router);
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", router);
            executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.start();
        } catch (IOException e) {
            server = null;
            throw new IllegalStateException("stand-in server could not start on port " + PORT, e);
        }
    }

    /** Stops serving and drops the in-memory state; the next start loads the seed again. */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
        store = null;
    }

    /** The running server's state (users, sessions, domain records), e.g. for a test to check a write. */
    public static synchronized Store store() {
        return store;
    }
}
