// Part of the stand-in server (see JudgeServer): judge and export settings.
package stubs;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** api/settings/...: the account's judge and export settings, defaults until saved. */
final class SettingsRoutes {
    private static final List<String> EXPORT_FLAGS = List.of("showScore", "showLevel", "submitTime", "essayGrid",
            "dimensionComments", "evaluationPoints", "paragraphComments", "deepQuestions", "contentSuggestion",
            "topicSuggestion", "ideaSuggestion", "structureSuggestion", "upgradeGroup", "subUpgradeArticle",
            "subPolishArticle", "subCompare", "polishPlainGroup", "polishStandardGroup", "polishOrnateGroup",
            "secondDraftCompare", "secondDraftImages");
    private static final Map<String, List<String>> CHOICES = Map.of(
            "overallStyle", List.of("affirm", "encourage", "guided", "strict"),
            "sideCommentType", List.of("concise", "detailed"),
            "reportFont", List.of("handwriting", "heiti"));

    private SettingsRoutes() {
    }

    static void register(JudgeServer server, Store store) {
        server.authorized("GET", "api/settings/get",
                req -> Http.map("judge", judgeOf(req.account()), "export", exportOf(req.account())));
        server.authorized("POST", "api/settings/judge/save",
                req -> req.account().judgeSettings = merge(judgeOf(req.account()), req.json()));
        server.authorized("POST", "api/settings/export/save",
                req -> req.account().exportSettings = merge(exportOf(req.account()), req.json()));
    }

    static JsonObject judgeOf(Store.Account a) {
        if (a.judgeSettings != null) {
            return a.judgeSettings.deepCopy();
        }
        JsonObject o = new JsonObject();
        o.add("sideCommentFocus", strings("all"));
        o.add("dimensions", strings("中心", "内容", "审题", "思想", "情感", "文体", "结构", "语言"));
        o.addProperty("scoreSystem", "hundred");
        return o;
    }

    static JsonObject exportOf(Store.Account a) {
        if (a.exportSettings != null) {
            return a.exportSettings.deepCopy();
        }
        JsonObject o = new JsonObject();
        EXPORT_FLAGS.forEach(flag -> o.addProperty(flag, true));
        o.addProperty("overallStyle", "encourage");
        o.addProperty("sideCommentType", "detailed");
        o.addProperty("reportFont", "heiti");
        return o;
    }

    /** The fields present in the body replace the current ones, each checked against its current kind. */
    private static JsonObject merge(JsonObject current, JsonObject body) {
        for (String key : List.copyOf(current.keySet())) {
            JsonElement e = body.get(key), old = current.get(key);
            if (e != null && !e.isJsonNull()) {
                boolean ok = old.isJsonArray()
                        ? e.isJsonArray() && e.getAsJsonArray().asList().stream().allMatch(SettingsRoutes::isText)
                        : old.getAsJsonPrimitive().isBoolean() ? e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()
                        : isText(e) && CHOICES.getOrDefault(key, List.of(e.getAsString())).contains(e.getAsString());
                Http.check(ok, "字段 " + key + " 格式不正确");
                current.add(key, e);
            }
        }
        return current;
    }

    private static boolean isText(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && !e.getAsString().isBlank();
    }

    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        List.of(values).forEach(a::add);
        return a;
    }
}
