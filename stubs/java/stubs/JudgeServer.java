// Stand-in for the judging back end, which can't be had here: an in-memory HTTP server on 127.0.0.1 serving the app's API paths.
package stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's back end (contract: notes/API.md): an in-memory HTTP server on
 * 127.0.0.1 for the app's tests and for running the app locally.
 */
public final class JudgeServer {
    /** A task as it arrived (plus its current status), for tests. */
    public record TaskView(String taskOID, String batchOID, String title, String status, String classOID,
            String studentOID, int fullScore, String upgradeRequirement, String requirement, int imageCount,
            int requirementImageCount) {
    }

    interface Handler {
        Object handle(Http.Req req);
    }

    private record Route(boolean authorized, Handler handler) {
    }

    static final String EXPIRED = "登录已过期，请重新登录";

    private final Store store = new Store();
    private final FakeJudge judge = new FakeJudge(store);
    private final Map<String, Route> routes = new HashMap<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-http");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer http;
    private final Store.Account teacher;
    private final String seedInviteCode;

    private JudgeServer(int port) throws IOException {
        AuthRoutes.register(this, store, new CodeMailer());
        EduRoutes.register(this, store);
        TaskRoutes.register(this, store, judge);
        LibraryRoutes.register(this, store);
        SettingsRoutes.register(this, store);
        UserRoutes.register(this, store);
        synchronized (store) {
            teacher = store.newAccount("teacher@example.com", "teacher123", "王老师");
            seedInviteCode = store.newInvite(teacher).code;
            LibraryRoutes.seedPublicPrompts(store);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(workers);
        http.start();
    }

    public static JudgeServer start(int port) {
        try {
            JudgeServer server = new JudgeServer(port);
            System.out.println("[stub] teacher account: teacher@example.com / teacher123 (王老师)");
            System.out.println("[stub] unused invite code: " + server.seedInviteCode);
            System.out.println("[stub] base URL: " + server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        judge.shutdown();
        workers.shutdownNow();
    }

    public void setJudgeFailing(boolean failing) {
        store.judgeFailing = failing;
    }

    public void setJudgeDelayMillis(long millis) {
        store.judgeDelayMillis = Math.max(0, millis);
    }

    public void setResendCooldownSeconds(int seconds) {
        store.resendCooldownSeconds = Math.max(0, seconds);
    }

    /** Applies to access tokens issued from now on. */
    public void setAccessTokenTtlMillis(long millis) {
        store.accessTokenTtlMillis = millis;
    }

    /** Every current access token answers 401 from now on; refresh tokens keep working. */
    public void expireAccessTokens() {
        synchronized (store) {
            store.sessionsByAccess.values().forEach(s -> s.accessExpiresAt = 0);
        }
    }

    public void revokeRefreshTokens() {
        synchronized (store) {
            store.sessionsByRefresh.clear();
        }
    }

    public void setLatestVersion(int versionCode, String versionName, String releaseNote, boolean forceUpdate) {
        store.versionCode = versionCode;
        store.versionName = versionName;
        store.releaseNote = releaseNote;
        store.forceUpdate = forceUpdate;
    }

    /** The last code "e-mailed" to this address, or null. */
    public String lastCodeFor(String email) {
        synchronized (store) {
            return store.lastCodes.get(email.trim().toLowerCase(Locale.ROOT));
        }
    }

    public String seedInviteCode() {
        return seedInviteCode;
    }

    /** Adds an unused invite code to the seed account and returns it. */
    public String newInviteCode() {
        synchronized (store) {
            return store.newInvite(teacher).code;
        }
    }

    /** The account's tasks, newest first; empty for an unknown e-mail. */
    public List<TaskView> tasksOf(String email) {
        synchronized (store) {
            Store.Account a = store.accountsByEmail.get(email.trim().toLowerCase(Locale.ROOT));
            List<TaskView> views = new ArrayList<>();
            for (Store.Task t : store.tasks.values()) {
                if (t.owner == a) {
                    views.add(0, new TaskView(t.oid, t.batch == null ? null : t.batch.oid, t.title, t.status,
                            t.klass.oid, t.student == null ? null : t.student.oid, t.fullScore,
                            t.upgradeRequirement, t.requirement, t.images.size(), t.requirementImages.size()));
                }
            }
            return views;
        }
    }

    /** Port from args[0] or -Dstub.port (default 8080); also -Dstub.judgeDelayMillis, -Dstub.latestVersionCode. */
    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8080"));
        JudgeServer server = start(port);
        String delay = System.getProperty("stub.judgeDelayMillis");
        if (delay != null) {
            server.setJudgeDelayMillis(Long.parseLong(delay));
        }
        String version = System.getProperty("stub.latestVersionCode");
        if (version != null) {
            int code = Integer.parseInt(version);
            server.setLatestVersion(code, "1.0." + Math.max(0, code - 1), "新版本 " + code + "：问题修复与体验优化", false);
        }
    }

    void open(String method, String path, Handler handler) {
        routes.put(method + " " + path, new Route(false, handler));
    }

    void authorized(String method, String path, Handler handler) {
        routes.put(method + " " + path, new Route(true, handler));
    }

    private void serve(HttpExchange ex) {
        int status = 200;
        Object out;
        try {
            Http.Req req = new Http.Req(ex);
            Route route = routes.get(req.method + " " + req.path);
            if (route == null && req.method.equals("GET") && req.path.startsWith("api/user/avatar/")) {
                route = routes.get("GET api/user/avatar/*");
            }
            if (route == null) {
                throw new Http.ApiError(404, "接口不存在");
            }
            synchronized (store) {
                if (route.authorized()) {
                    req.session = session(req.authorization);
                }
                out = route.handler().handle(req);
            }
        } catch (Http.ApiError e) {
            status = e.status;
            out = Http.map("message", e.getMessage());
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            status = 500;
            out = Http.map("message", "服务器内部错误");
        }
        try {
            Http.write(ex, status, out);
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Store.Session session(String authorization) {
        Store.Session s = store.bearer(authorization);
        if (s == null || System.currentTimeMillis() >= s.accessExpiresAt) {
            throw new Http.ApiError(401, EXPIRED);
        }
        return s;
    }
}
