// Part of the stand-in server (see JudgeServer): reading requests and writing JSON answers.
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

/** Request reading, response writing and the error type shared by the routes. */
final class Http {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int MAX_BODY = 32 * 1024 * 1024;

    private Http() {
    }

    /** Answers {"message": ...} with the given status. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message, null, false, false);
            this.status = status;
        }
    }

    static ApiError bad(String message) {
        return new ApiError(400, message);
    }

    /** 400 with the message unless ok. */
    static void check(boolean ok, String message) {
        if (!ok) {
            throw bad(message);
        }
    }

    /** The value when present and passing the test, else 404 with the message. */
    static <T> T found(T value, Predicate<T> test, String message) {
        if (value == null || !test.test(value)) {
            throw new ApiError(404, message);
        }
        return value;
    }

    /** A non-JSON response: a file or image. fileName (ASCII) may be null. */
    record Raw(String contentType, byte[] bytes, String fileName) {
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static final class Req {
        final String method, path, contentType, authorization;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        Store.Session session;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            authorization = ex.getRequestHeaders().getFirst("Authorization");
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            body = ex.getRequestBody().readNBytes(MAX_BODY + 1);
            check(body.length <= MAX_BODY, "上传内容过大");
        }

        Store.Account account() {
            return session.account;
        }

        /** The query parameter, or null when absent or blank. */
        String param(String name) {
            String v = query.get(name);
            return v == null || v.isBlank() ? null : v.trim();
        }

        String required(String name) {
            String v = param(name);
            check(v != null, "缺少参数 " + name);
            return v;
        }

        int intParam(String name, int fallback) {
            String v = param(name);
            try {
                return v == null ? fallback : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw bad("参数 " + name + " 格式不正确");
            }
        }

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8);
            try {
                JsonElement e = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
                check(e.isJsonObject(), "请求格式不正确");
                return e.getAsJsonObject();
            } catch (JsonSyntaxException e) {
                throw bad("请求格式不正确");
            }
        }

        Multipart multipart() {
            return Multipart.parse(contentType, body);
        }
    }

    /** A string field of a JSON object: null when absent or null, 400 when not a plain value. */
    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        check(e.isJsonPrimitive(), "字段 " + key + " 格式不正确");
        return e.getAsString();
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static void write(HttpExchange ex, int status, Object out) throws IOException {
        if (out == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        Raw raw = out instanceof Raw r ? r
                : new Raw("application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8), null);
        ex.getResponseHeaders().set("Content-Type", raw.contentType());
        if (raw.fileName() != null) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + raw.fileName() + "\"");
        }
        ex.sendResponseHeaders(status, raw.bytes().length == 0 ? -1 : raw.bytes().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.bytes());
        }
    }
}
