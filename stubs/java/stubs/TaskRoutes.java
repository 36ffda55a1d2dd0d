// Part of the stand-in server (see JudgeServer): judging tasks and batches.
package stubs;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** api/task/...: single tasks, batches, retry, delete and export. */
final class TaskRoutes {
    /** A candidate of a page: what the filters look at, and the JSON item. */
    private record Row(LocalDateTime created, boolean done, String text, Object item) {
    }

    private final Store store;
    private final FakeJudge judge;

    private TaskRoutes(Store store, FakeJudge judge) {
        this.store = store;
        this.judge = judge;
    }

    static void register(JudgeServer server, Store store, FakeJudge judge) {
        TaskRoutes r = new TaskRoutes(store, judge);
        server.authorized("GET", "api/task/list", req -> r.owned(req).stream().map(TaskRoutes::item).toList());
        server.authorized("GET", "api/task/page", req -> page(req, r.owned(req).stream()
                .filter(t -> t.batch == null)
                .map(t -> new Row(t.created, t.status.equals("completed"),
                        t.title + "\n" + (t.student == null ? "" : t.student.name) + "\n" + t.klass.name, item(t)))
                .toList()));
        server.authorized("GET", "api/task/batch/page", req -> page(req, reversed(store.batches.values().stream()
                .filter(b -> b.owner == req.account())
                .map(b -> new Row(b.created, !b.tasks.isEmpty() && b.tasks.stream().allMatch(t -> t.status.equals("completed")),
                        b.title + "\n" + b.klass.name, batchItem(b)))
                .toList())));
        server.authorized("GET", "api/task/detail", req -> item(r.task(req)));
        server.authorized("GET", "api/task/batch/tasks", req -> r.batch(req).tasks.stream().map(TaskRoutes::item).toList());
        server.authorized("POST", "api/task/create", r::create);
        server.authorized("POST", "api/task/batch/create", r::createBatch);
        server.authorized("POST", "api/task/retry", req -> {
            Store.Task t = r.task(req);
            Http.check(t.status.equals("completed") || t.status.equals("failed"), "该作文正在批改中，请稍后再试");
            judge.submit(t);
            return item(t);
        });
        server.authorized("POST", "api/task/delete", req -> {
            Store.Task t = r.task(req);
            store.tasks.remove(t.oid);
            if (t.batch != null) {
                t.batch.tasks.remove(t);
            }
            return null;
        });
        server.authorized("POST", "api/task/batch/retry", req -> {
            Store.Batch b = r.batch(req);
            boolean failedOnly = Boolean.parseBoolean(req.param("failedOnly"));
            b.tasks.stream().filter(t -> t.status.equals("failed") || (!failedOnly && t.status.equals("completed")))
                    .forEach(judge::submit);
            return batchItem(b);
        });
        server.authorized("POST", "api/task/batch/delete", req -> {
            Store.Batch b = r.batch(req);
            b.tasks.forEach(t -> store.tasks.remove(t.oid));
            store.batches.remove(b.oid);
            return null;
        });
        server.authorized("GET", "api/task/export", req -> {
            Store.Task t = r.task(req);
            String format = req.required("format").toLowerCase(Locale.ROOT);
            Http.check(format.equals("pdf") || format.equals("docx"), "不支持的导出格式");
            Http.check(t.status.equals("completed"), "作文尚未批改完成，无法导出");
            return ReportExporter.export(t, SettingsRoutes.exportOf(t.owner), format);
        });
    }

    private Object create(Http.Req req) {
        Multipart m = req.multipart();
        Store.Task t = newTask(req, m, null);
        t.images = images(m, "images", true);
        String studentOID = m.text("studentOID");
        if (studentOID != null) {
            t.student = Http.found(store.students.get(studentOID), s -> s.klass == t.klass, "学生不存在");
        }
        if (t.title == null) {
            t.title = (t.student == null ? t.klass.name : t.student.name) + "的作文";
        }
        store.tasks.put(t.oid, t);
        judge.submit(t);
        return item(t);
    }

    /** Each image is one essay, so one task. */
    private Object createBatch(Http.Req req) {
        Multipart m = req.multipart();
        List<byte[]> images = images(m, "images", true);
        Store.Batch b = new Store.Batch();
        Store.Task first = newTask(req, m, b);
        b.oid = store.id("batch");
        b.owner = req.account();
        b.klass = first.klass;
        b.created = first.created;
        b.title = first.title != null ? first.title : first.klass.name + "的作文";
        store.batches.put(b.oid, b);
        for (int i = 0; i < images.size(); i++) {
            Store.Task t = i == 0 ? first : newTask(req, m, b);
            t.images = List.of(images.get(i));
            t.title = b.title + "（第" + (i + 1) + "篇）";
            b.tasks.add(t);
            store.tasks.put(t.oid, t);
            judge.submit(t);
        }
        return batchItem(b);
    }

    /** A task from the common parts, not yet stored; its title is the requirement's, or null. */
    private Store.Task newTask(Http.Req req, Multipart m, Store.Batch batch) {
        Store.Task t = new Store.Task();
        t.klass = EduRoutes.klass(store, req.account(), m.text("classOID"));
        t.requirement = m.text("requirement");
        JsonElement title = null;
        if (t.requirement != null) {
            try {
                title = JsonParser.parseString(t.requirement).getAsJsonObject().get("title");
            } catch (RuntimeException e) {
                throw Http.bad("作文要求格式不正确");
            }
        }
        t.title = title != null && title.isJsonPrimitive() && !title.getAsString().isBlank() ? title.getAsString().trim() : null;
        String fullScore = Objects.requireNonNullElse(m.text("fullScore"), "100");
        t.fullScore = fullScore.matches("\\d{1,4}") ? Integer.parseInt(fullScore) : 0;
        Http.check(t.fullScore >= 1 && t.fullScore <= 1000, "满分必须是1到1000之间的整数");
        t.upgradeRequirement = m.text("upgradeRequirement");
        t.requirementImages = images(m, "requirementImages", false);
        t.oid = store.id("task");
        t.owner = req.account();
        t.batch = batch;
        t.created = LocalDateTime.now().withNano(0);
        return t;
    }

    private static List<byte[]> images(Multipart m, String name, boolean required) {
        List<byte[]> out = new ArrayList<>();
        for (Multipart.Part p : m.files(name)) {
            Http.check(p.contentType() != null && p.contentType().toLowerCase(Locale.ROOT).startsWith("image/"), "只能上传图片文件");
            Http.check(p.data().length > 0, "图片内容为空");
            out.add(p.data());
        }
        Http.check(!required || !out.isEmpty(), "请至少上传一张作文图片");
        return out;
    }

    /** keyword, status (open|done), startDate, endDate (yyyy-MM-dd, inclusive), offset, limit. */
    private static Object page(Http.Req req, List<Row> rows) {
        String keyword = req.param("keyword"), status = req.param("status");
        LocalDate start = date(req.param("startDate")), end = date(req.param("endDate"));
        int offset = req.intParam("offset", 0), limit = req.intParam("limit", 20);
        Http.check(offset >= 0 && limit >= 1, "分页参数不正确");
        List<Object> items = rows.stream()
                .filter(r -> status == null || r.done() == status.equals("done"))
                .filter(r -> keyword == null || r.text().contains(keyword))
                .filter(r -> start == null || !r.created().toLocalDate().isBefore(start))
                .filter(r -> end == null || !r.created().toLocalDate().isAfter(end))
                .map(Row::item).toList();
        int from = Math.min(offset, items.size()), to = (int) Math.min((long) from + limit, items.size());
        return Http.map("items", items.subList(from, to), "hasMore", to < items.size());
    }

    private static LocalDate date(String text) {
        try {
            return text == null ? null : LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw Http.bad("日期格式应为 yyyy-MM-dd");
        }
    }

    /** The account's tasks, newest first. */
    private List<Store.Task> owned(Http.Req req) {
        return reversed(store.tasks.values().stream().filter(t -> t.owner == req.account()).toList());
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    private Store.Task task(Http.Req req) {
        return Http.found(store.tasks.get(req.required("taskOID")), t -> t.owner == req.account(), "作文不存在");
    }

    private Store.Batch batch(Http.Req req) {
        return Http.found(store.batches.get(req.required("batchOID")), b -> b.owner == req.account(), "批次不存在");
    }

    static Map<String, Object> item(Store.Task t) {
        return Http.map("taskOID", t.oid, "batchOID", t.batch == null ? null : t.batch.oid, "title", t.title,
                "status", t.status, "classOID", t.klass.oid, "className", t.klass.name,
                "studentOID", t.student == null ? null : t.student.oid,
                "studentName", t.student == null ? null : t.student.name,
                "fullScore", t.fullScore, "score", t.score, "upgradeRequirement", t.upgradeRequirement,
                "requirement", t.requirement, "imageCount", t.images.size(), "result", t.result,
                "errorMessage", t.errorMessage, "createTime", Store.TIME.format(t.created));
    }

    private static Map<String, Object> batchItem(Store.Batch b) {
        return Http.map("batchOID", b.oid, "title", b.title, "classOID", b.klass.oid, "className", b.klass.name,
                "total", b.tasks.size(), "completed", b.tasks.stream().filter(t -> t.status.equals("completed")).count(),
                "failed", b.tasks.stream().filter(t -> t.status.equals("failed")).count(),
                "createTime", Store.TIME.format(b.created));
    }
}
