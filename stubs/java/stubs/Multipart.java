// Part of the stand-in server (see JudgeServer): a small multipart/form-data reader.
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** A hand-written multipart/form-data parser, enough for what OkHttp sends. */
final class Multipart {
    private static final Pattern BOUNDARY = Pattern.compile("(?i)^multipart/form-data;.*boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i)content-disposition:.*;\\s*name=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$");

    record Part(String name, String contentType, byte[] data) {
    }

    final List<Part> parts = new ArrayList<>();

    /** Works on the body as ISO-8859-1 text, which maps each byte to one char and back. */
    static Multipart parse(String contentType, byte[] body) {
        Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
        Http.check(b.find(), "请使用 multipart/form-data 上传");
        String text = new String(body, StandardCharsets.ISO_8859_1), delimiter = "--" + b.group(1);
        Multipart m = new Multipart();
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
            int headersEnd = text.indexOf("\r\n\r\n", pos);
            int end = headersEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headersEnd);
            Http.check(end >= 0, "上传内容格式不正确");
            String headers = new String(text.substring(pos, headersEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(headers), type = TYPE.matcher(headers);
            m.parts.add(new Part(name.find() ? name.group(1) : null, type.find() ? type.group(1) : null,
                    text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1)));
            pos = end + 2;
        }
        Http.check(pos >= 0, "上传内容格式不正确");
        return m;
    }

    List<Part> files(String name) {
        return parts.stream().filter(p -> name.equals(p.name())).toList();
    }

    /**
     * The text of the last part with this name, or null when absent or blank. A part sent as JSON
     * holding a string (Retrofit's Gson converter does that for a String @Part) is unquoted.
     */
    String text(String name) {
        String value = null;
        for (Part p : files(name)) {
            value = new String(p.data(), StandardCharsets.UTF_8);
            if (p.contentType() != null && p.contentType().toLowerCase(Locale.ROOT).contains("json")) {
                try {
                    JsonElement e = JsonParser.parseString(value);
                    value = e.isJsonPrimitive() ? e.getAsString() : value;
                } catch (RuntimeException ignored) {
                    // keep the raw text
                }
            }
        }
        return Http.blank(value) ? null : value.trim();
    }
}
