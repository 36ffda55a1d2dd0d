// Part of the stand-in server (see JudgeServer): the prompt and standard libraries.
package stubs;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/** api/library/...: writing prompts (public ones plus the account's own) and judging standards. */
final class LibraryRoutes {
    private static final List<String> GRADE_LEVELS = List.of("", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级");

    private LibraryRoutes() {
    }

    static void register(JudgeServer server, Store store) {
        server.authorized("GET", "api/library/prompt/list", req -> {
            String grade = req.param("gradeLevel");
            int semester = req.intParam("semester", 0), unit = req.intParam("unit", 0);
            return store.prompts.values().stream()
                    .filter(p -> p.owner == null || p.owner == req.account())
                    .filter(p -> grade == null || grade.equals(p.gradeLevel))
                    .filter(p -> semester == 0 || Integer.valueOf(semester).equals(p.semester))
                    .filter(p -> unit == 0 || Integer.valueOf(unit).equals(p.unit))
                    .map(LibraryRoutes::prompt).toList();
        });
        server.authorized("POST", "api/library/prompt/save", req -> {
            JsonObject body = req.json();
            String oid = Http.text(body, "promptOID");
            Store.Prompt p = Http.blank(oid) ? new Store.Prompt() : ownPrompt(store, req, oid);
            String title = Http.text(body, "title"), grade = Http.text(body, "gradeLevel");
            Http.check(!Http.blank(title), "标题不能为空");
            Http.check(GRADE_LEVELS.contains(Http.orEmpty(grade)), "年级不正确");
            Integer semester = number(body, "semester"), unit = number(body, "unit");
            Http.check(semester == null || semester == 1 || semester == 2, "学期只能是1或2");
            p.title = title.trim();
            p.content = Http.orEmpty(Http.text(body, "content"));
            p.gradeLevel = Http.orEmpty(grade);
            p.semester = semester;
            p.unit = unit;
            if (p.oid == null) {
                p.oid = store.id("prompt");
                p.owner = req.account();
                store.prompts.put(p.oid, p);
            }
            return prompt(p);
        });
        server.authorized("POST", "api/library/prompt/delete", req -> {
            store.prompts.remove(ownPrompt(store, req, req.required("promptOID")).oid);
            return null;
        });
        server.authorized("GET", "api/library/standard/list", req -> store.standards.values().stream()
                .filter(s -> s.owner == req.account()).map(LibraryRoutes::standard).toList());
        server.authorized("POST", "api/library/standard/save", req -> {
            JsonObject body = req.json();
            String oid = Http.text(body, "standardOID"), name = Http.text(body, "name");
            Store.Standard s = Http.blank(oid) ? new Store.Standard() : ownStandard(store, req, oid);
            Http.check(!Http.blank(name), "名称不能为空");
            s.name = name.trim();
            s.content = Http.orEmpty(Http.text(body, "content"));
            if (s.oid == null) {
                s.oid = store.id("standard");
                s.owner = req.account();
                store.standards.put(s.oid, s);
            }
            return standard(s);
        });
        server.authorized("POST", "api/library/standard/delete", req -> {
            store.standards.remove(ownStandard(store, req, req.required("standardOID")).oid);
            return null;
        });
    }

    static void seedPublicPrompts(Store store) {
        Object[][] seeds = {
            {"我的好朋友", "写一写你的好朋友，抓住外貌和性格特点，用一两件事表现出来。", "三年级", 1, 1},
            {"我有一个想法", "对身边的某种现象提出自己的想法和改进办法。", "三年级", 1, 7},
            {"我的乐园", "介绍一个让你快乐的地方，写出你在那里做的事和感受。", "四年级", 2, 1},
            {"“漫画”老师", "抓住特点，用一两件典型事例写一位老师。", "五年级", 1, 2},
            {"变形记", "发挥想象，写自己变成另一种事物后的经历。", "六年级", 1, 1},
            {"让真情自然流露", "选择一种感受，写出事情经过，把情感融入叙述。", "六年级", 2, 3},
        };
        for (Object[] s : seeds) {
            Store.Prompt p = new Store.Prompt();
            p.oid = store.id("prompt");
            p.title = (String) s[0];
            p.content = (String) s[1];
            p.gradeLevel = (String) s[2];
            p.semester = (Integer) s[3];
            p.unit = (Integer) s[4];
            store.prompts.put(p.oid, p);
        }
    }

    private static Store.Prompt ownPrompt(Store store, Http.Req req, String oid) {
        Store.Prompt p = store.prompts.get(oid);
        if (p != null && p.owner == null) {
            throw new Http.ApiError(403, "公共题目不能修改或删除");
        }
        return Http.found(p, x -> x.owner == req.account(), "题目不存在");
    }

    private static Store.Standard ownStandard(Store store, Http.Req req, String oid) {
        return Http.found(store.standards.get(oid), s -> s.owner == req.account(), "评分标准不存在");
    }

    /** An optional whole number; null, absent and 0 mean none. */
    private static Integer number(JsonObject body, String key) {
        String text = Http.text(body, key);
        Http.check(text == null || text.matches("\\d{1,3}"), "字段 " + key + " 格式不正确");
        return text == null || Integer.parseInt(text) == 0 ? null : Integer.valueOf(text);
    }

    private static Map<String, Object> prompt(Store.Prompt p) {
        return Http.map("promptOID", p.oid, "title", p.title, "content", p.content, "gradeLevel", p.gradeLevel,
                "semester", p.semester, "unit", p.unit, "publicPrompt", p.owner == null);
    }

    private static Map<String, Object> standard(Store.Standard s) {
        return Http.map("standardOID", s.oid, "name", s.name, "content", s.content);
    }
}
