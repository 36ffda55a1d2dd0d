// Stand-in for the judging back end, which can't be had here: an in-memory HTTP server on 127.0.0.1 serving the app's API paths.
package stubs;

import static java.nio.charset.StandardCharsets.*;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.regex.*;

import com.google.gson.*;
import com.sun.net.httpserver.*;

public final class JudgeServer {
    public record TaskView(String taskOID, String batchOID, String title, String status, String classOID, String studentOID,
            int fullScore, String upgradeRequirement, String requirement, int imageCount, int requirementImageCount) {
    }

    static final String EXPIRED = "登录已过期，请重新登录";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int MAX_BODY = 32 * 1024 * 1024;
    private static final Pattern BOUNDARY = Pattern.compile("(?i)^multipart/form-data;.*boundary=\"?([^\";]+)\"?"),
            NAME = Pattern.compile("(?i)content-disposition:.*;\\s*name=\"([^\"]*)\""),
            TYPE = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$");

    private final Store store = new Store();
    private final HttpServer http;
    private final Store.Account teacher;
    private final String seedInviteCode;

    private JudgeServer(int port) throws IOException {
        synchronized (store) {
            teacher = store.newAccount("teacher@example.com", "teacher123", "王老师");
            seedInviteCode = store.newInvite(teacher).code;
            store.register();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "stub-http")));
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
        store.judge.timer().shutdownNow();
        ((ExecutorService) http.getExecutor()).shutdownNow();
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

    public void setAccessTokenTtlMillis(long millis) {
        store.accessTokenTtlMillis = millis;
    }

    public void expireAccessTokens() {
        synchronized (store) {
            store.byAccess.values().forEach(s -> s.accessExpiresAt = 0);
        }
    }

    public void revokeRefreshTokens() {
        synchronized (store) {
            store.byRefresh.clear();
        }
    }

    public void setLatestVersion(int versionCode, String versionName, String releaseNote, boolean forceUpdate) {
        store.versionCode = versionCode;
        store.versionName = versionName;
        store.releaseNote = releaseNote;
        store.forceUpdate = forceUpdate;
    }

    public String lastCodeFor(String email) {
        synchronized (store) {
            return store.lastCodes.get(email.trim().toLowerCase(Locale.ROOT));
        }
    }

    public String seedInviteCode() {
        return seedInviteCode;
    }

    public String newInviteCode() {
        synchronized (store) {
            return store.newInvite(teacher).code;
        }
    }

    public List<TaskView> tasksOf(String email) {
        synchronized (store) {
            Store.Account a = store.accounts.get(email.trim().toLowerCase(Locale.ROOT));
            List<TaskView> views = new ArrayList<>();
            for (Store.Task t : a == null ? List.<Store.Task>of() : a.tasks.values()) {
                views.add(0, new TaskView(t.taskOID, t.batchOID, t.title, t.status, t.classOID, t.studentOID, t.fullScore,
                        t.upgradeRequirement, t.requirement, t.imageCount, t.requirementImages.size()));
            }
            return views;
        }
    }

    /** Port from args[0] or -Dstub.port (default 8080); also -Dstub.judgeDelayMillis, -Dstub.latestVersionCode. */
    public static void main(String[] args) {
        JudgeServer server = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8080")));
        String delay = System.getProperty("stub.judgeDelayMillis"), version = System.getProperty("stub.latestVersionCode");
        if (delay != null) {
            server.setJudgeDelayMillis(Long.parseLong(delay));
        }
        if (version != null) {
            int code = Integer.parseInt(version);
            server.setLatestVersion(code, "1.0." + Math.max(0, code - 1), "新版本 " + code + "：问题修复与体验优化", false);
        }
    }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void serve(HttpExchange ex) {
        int status = 200;
        Object out;
        try {
            Req req = new Req(ex);
            Function<Req, Object> route =
                    store.routes.get(req.route.startsWith("GET api/user/avatar/") ? "GET api/user/avatar/*" : req.route);
            check(route != null, 404, "接口不存在");
            synchronized (store) {
                out = route.apply(req);
            }
        } catch (ApiError e) {
            status = e.status;
            out = map("message", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = map("message", "服务器内部错误");
        }
        try (ex) {
            if (out == null) {
                ex.sendResponseHeaders(status, -1);
            } else {
                Raw raw = out instanceof Raw r ? r
                        : new Raw("application/json; charset=utf-8", GSON.toJson(out).getBytes(UTF_8), null);
                ex.getResponseHeaders().set("Content-Type", raw.contentType());
                if (raw.fileName() != null) {
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + raw.fileName() + "\"");
                }
                ex.sendResponseHeaders(status, raw.bytes().length == 0 ? -1 : raw.bytes().length);
                ex.getResponseBody().write(raw.bytes());
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static void check(boolean ok, String message) {
        check(ok, 400, message);
    }

    static void check(boolean ok, int status, String message) {
        if (!ok) {
            throw new ApiError(status, message);
        }
    }

    static String need(String value, String message) {
        check(!blank(value), message);
        return value.trim();
    }

    static <T> T found(T value, int status, String message) {
        check(value != null, status, message);
        return value;
    }

    static <T> T pick(Map<String, T> items, String oid, String none, String missing) {
        check(!blank(oid), none);
        return found(items.get(oid), 404, missing);
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static <T> T or(T value, T fallback) {
        return value != null ? value : fallback;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    record Raw(String contentType, byte[] bytes, String fileName) {
    }

    record Part(String name, String contentType, byte[] data) {
        boolean image() {
            return contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("image/");
        }
    }

    static final class Req {
        final String route, authorization;
        private final String contentType;
        private final Map<String, String> query = new HashMap<>();
        private final byte[] body;
        private List<Part> parts;

        Req(HttpExchange ex) throws IOException {
            route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().replaceFirst("^/+", "");
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            authorization = ex.getRequestHeaders().getFirst("Authorization");
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
            body = ex.getRequestBody().readNBytes(MAX_BODY + 1);
            check(body.length <= MAX_BODY, "上传内容过大");
        }

        String param(String name) {
            String v = query.get(name);
            return blank(v) ? null : v.trim();
        }

        String required(String name) {
            return found(param(name), 400, "缺少参数 " + name);
        }

        int intParam(String name, int fallback) {
            String v = param(name);
            try {
                return v == null ? fallback : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "参数 " + name + " 格式不正确");
            }
        }

        JsonObject json() {
            String text = new String(body, UTF_8);
            try {
                return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } catch (JsonSyntaxException | IllegalStateException e) {
                throw new ApiError(400, "请求格式不正确");
            }
        }

        String text(String key) {
            JsonElement e = json().get(key);
            check(e == null || e.isJsonNull() || e.isJsonPrimitive(), "字段 " + key + " 格式不正确");
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        List<Part> files(String name) {
            if (parts == null) {
                Matcher b = BOUNDARY.matcher(or(contentType, ""));
                check(b.find(), "请使用 multipart/form-data 上传");
                String text = new String(body, ISO_8859_1), delimiter = "--" + b.group(1);
                parts = new ArrayList<>();
                int pos = text.indexOf(delimiter);
                while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
                    int headersEnd = text.indexOf("\r\n\r\n", pos);
                    int end = headersEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headersEnd);
                    check(end >= 0, "上传内容格式不正确");
                    String headers = new String(text.substring(pos, headersEnd).getBytes(ISO_8859_1), UTF_8);
                    Matcher n = NAME.matcher(headers), t = TYPE.matcher(headers);
                    parts.add(new Part(n.find() ? n.group(1) : null, t.find() ? t.group(1) : null,
                            text.substring(headersEnd + 4, end).getBytes(ISO_8859_1)));
                    pos = end + 2;
                }
                check(pos >= 0, "上传内容格式不正确");
            }
            return parts.stream().filter(p -> name.equals(p.name())).toList();
        }

        String part(String name) {
            String value = null;
            for (Part p : files(name)) {
                value = new String(p.data(), UTF_8);
                if (or(p.contentType(), "").toLowerCase(Locale.ROOT).contains("json")) {
                    try {
                        JsonElement e = JsonParser.parseString(value);
                        value = e.isJsonPrimitive() ? e.getAsString() : value;
                    } catch (RuntimeException ignored) {
                        // keep the raw text
                    }
                }
            }
            return blank(value) ? null : value.trim();
        }
    }
}
