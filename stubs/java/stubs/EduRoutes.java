// Part of the stand-in server (see JudgeServer): grades, classes, students and invite codes.
package stubs;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/** api/edu/... (grades, classes, students of the account) and api/invite/... */
final class EduRoutes {
    private EduRoutes() {
    }

    static void register(JudgeServer server, Store store) {
        server.authorized("POST", "api/edu/grade/create", req -> {
            Store.Grade g = new Store.Grade();
            g.name = name(req.json());
            Http.check(store.grades.values().stream()
                    .noneMatch(o -> o.owner == req.account() && o.name.equals(g.name)), "该年级已存在");
            g.oid = store.id("grade");
            g.owner = req.account();
            store.grades.put(g.oid, g);
            return grade(g);
        });
        server.authorized("GET", "api/edu/grade/list", req -> store.grades.values().stream()
                .filter(g -> g.owner == req.account()).map(EduRoutes::grade).toList());
        server.authorized("POST", "api/edu/class/create", req -> {
            JsonObject body = req.json();
            String gradeOID = Http.text(body, "gradeOID");
            Http.check(!Http.blank(gradeOID), "请选择年级");
            Store.Klass k = new Store.Klass();
            k.grade = Http.found(store.grades.get(gradeOID), g -> g.owner == req.account(), "年级不存在");
            k.name = name(body);
            Http.check(store.classes.values().stream()
                    .noneMatch(o -> o.grade == k.grade && o.name.equals(k.name)), "该班级已存在");
            k.oid = store.id("class");
            store.classes.put(k.oid, k);
            return classItem(k);
        });
        server.authorized("GET", "api/edu/class/list", req -> classes(store, req).stream()
                .filter(k -> req.param("gradeOID") == null || k.grade.oid.equals(req.param("gradeOID")))
                .map(EduRoutes::classItem).toList());
        server.authorized("GET", "api/edu/class/listAll", req -> classes(store, req).stream().map(k -> {
            Map<String, Object> item = classItem(k);
            item.put("gradeName", k.grade.name);
            return item;
        }).toList());
        server.authorized("POST", "api/edu/student/create", req -> {
            JsonObject body = req.json();
            Store.Student s = new Store.Student();
            s.klass = klass(store, req.account(), Http.text(body, "classOID"));
            s.name = name(body);
            s.oid = store.id("student");
            store.students.put(s.oid, s);
            return student(s);
        });
        server.authorized("GET", "api/edu/student/list", req -> store.students.values().stream()
                .filter(s -> s.klass.grade.owner == req.account())
                .filter(s -> req.param("classOID") == null || s.klass.oid.equals(req.param("classOID")))
                .map(EduRoutes::student).toList());
        server.authorized("GET", "api/invite/list", req -> store.invites.values().stream()
                .filter(i -> i.owner == req.account()).map(EduRoutes::invite).toList());
        server.authorized("POST", "api/invite/generate", req -> invite(store.newInvite(req.account())));
    }

    /** The account's class with this id; 400 when none given, 404 when not the account's. */
    static Store.Klass klass(Store store, Store.Account account, String classOID) {
        Http.check(!Http.blank(classOID), "请选择班级");
        return Http.found(store.classes.get(classOID), k -> k.grade.owner == account, "班级不存在");
    }

    private static List<Store.Klass> classes(Store store, Http.Req req) {
        return store.classes.values().stream().filter(k -> k.grade.owner == req.account()).toList();
    }

    private static String name(JsonObject body) {
        String name = Http.text(body, "name");
        Http.check(!Http.blank(name), "名称不能为空");
        return name.trim();
    }

    private static Map<String, Object> grade(Store.Grade g) {
        return Http.map("gradeOID", g.oid, "name", g.name);
    }

    private static Map<String, Object> classItem(Store.Klass k) {
        return Http.map("classOID", k.oid, "gradeOID", k.grade.oid, "name", k.name);
    }

    private static Map<String, Object> student(Store.Student s) {
        return Http.map("studentOID", s.oid, "classOID", s.klass.oid, "name", s.name);
    }

    private static Map<String, Object> invite(Store.Invite i) {
        return Http.map("code", i.code, "used", i.used, "expireTime", Store.TIME.format(i.expireTime));
    }
}
