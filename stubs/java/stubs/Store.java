// Part of the stand-in server (see JudgeServer): its in-memory data and the API paths over it.
package stubs;

import static stubs.JudgeServer.*;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.*;
import java.util.stream.*;

import com.google.gson.*;

import stubs.JudgeServer.*;

/** Code touching it holds its monitor. Records and non-transient fields are answered as JSON. */
final class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String JUDGE_DEFAULTS = "{sideCommentFocus:[all],dimensions:[中心,内容,审题,思想,情感,文体,结构,语言],scoreSystem:hundred}",
            EXPORT_DEFAULTS = ("{showScore,showLevel,submitTime,essayGrid,dimensionComments,evaluationPoints,paragraphComments,"
                    + "deepQuestions,contentSuggestion,topicSuggestion,ideaSuggestion,structureSuggestion,upgradeGroup,"
                    + "subUpgradeArticle,subPolishArticle,subCompare,polishPlainGroup,polishStandardGroup,polishOrnateGroup,"
                    + "secondDraftCompare,secondDraftImages,").replace(",", ":true,")
                    + "overallStyle:encourage,sideCommentType:detailed,reportFont:heiti}";
    private static final Map<String, String> CHOICES = Map.of("overallStyle", "affirm|encourage|guided|strict",
            "sideCommentType", "concise|detailed", "reportFont", "handwriting|heiti");

    // Settings the tests can change.
    volatile boolean judgeFailing, forceUpdate;
    volatile long judgeDelayMillis = 3000, accessTokenTtlMillis = 2 * 3600_000L;
    volatile int resendCooldownSeconds = 60, versionCode = 3;
    volatile String versionName = "1.0.2", releaseNote = "当前已是最新版本";

    final Map<String, Account> accounts = new HashMap<>(), accountsByUid = new HashMap<>();
    final Map<String, Flow> flows = new HashMap<>();
    final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Invite> invites = new HashMap<>();
    final Map<String, Prompt> publicPrompts = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long seq;
    final FakeJudge judge = new FakeJudge(this, Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "stub-judge")));
    final Map<String, Function<Req, Object>> routes = new HashMap<>();

    static final class Account {
        String uid, nickname, email, avatarUrl;
        transient String password;
        transient Part avatar;
        transient int avatarVersion;
        transient JsonObject judgeSettings, exportSettings; // null until saved
        transient List<Invite> invites = new ArrayList<>();
        transient Map<String, Grade> grades = new LinkedHashMap<>();
        transient Map<String, Klass> classes = new LinkedHashMap<>();
        transient Map<String, Student> students = new LinkedHashMap<>();
        transient Map<String, Task> tasks = new LinkedHashMap<>();
        transient Map<String, Batch> batches = new LinkedHashMap<>();
        transient Map<String, Prompt> prompts = new LinkedHashMap<>();
        transient Map<String, Standard> standards = new LinkedHashMap<>();
    }

    static final class Session {
        transient Account account;
        String accessToken, refreshToken, deviceId;
        transient long accessExpiresAt;
    }

    static final class Flow {
        String token, email, step, purpose, password, inviteCode, deviceId, code;
        long codeSentAt;
    }

    static final class Invite {
        String code;
        boolean used;
        String expireTime;
    }

    record Grade(String gradeOID, String name) {
    }

    record Klass(String classOID, String gradeOID, String name) {
    }

    record Student(String studentOID, String classOID, String name) {
    }

    record Prompt(String promptOID, String title, String content, String gradeLevel, Integer semester, Integer unit,
            boolean publicPrompt) {
    }

    record Standard(String standardOID, String name, String content) {
    }

    static final class Task {
        String taskOID, batchOID, title, status, classOID, className, studentOID, studentName;
        int fullScore;
        Double score;
        String upgradeRequirement, requirement;
        int imageCount;
        String result, errorMessage, createTime;
        transient Account owner;
        transient int attempt;
        transient List<byte[]> images, requirementImages;
    }

    record Batch(String oid, String title, Task first, List<Task> tasks) {
    }

    private record Row(LocalDate day, boolean done, String text, Object item) {
    }

    String id(String prefix) {
        return prefix + "-" + (++seq);
    }

    <T> T put(Map<String, T> items, String oid, String prefix, Function<String, T> make) {
        String key = blank(oid) ? id(prefix) : oid;
        items.put(key, make.apply(key));
        return items.get(key);
    }

    String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    Account newAccount(String email, String password, String nickname) {
        Account a = new Account();
        a.uid = id("u");
        a.email = email;
        a.password = password;
        a.nickname = nickname;
        accounts.put(email, a);
        accountsByUid.put(a.uid, a);
        return a;
    }

    Invite newInvite(Account owner) {
        Invite i = new Invite();
        do {
            i.code = random.ints(8, 0, 32).mapToObj(n -> "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".substring(n, n + 1))
                    .collect(Collectors.joining());
        } while (invites.containsKey(i.code));
        i.expireTime = TIME.format(LocalDateTime.now().plusDays(7));
        invites.put(i.code, i);
        owner.invites.add(i);
        return i;
    }

    Session bearer(String authorization) {
        return authorization != null && authorization.startsWith("Bearer ") ? byAccess.get(authorization.substring(7).trim()) : null;
    }

    void drop(Session s) {
        if (s != null) {
            byAccess.remove(s.accessToken);
            byRefresh.remove(s.refreshToken);
        }
    }

    Session rotate(Session s) {
        drop(s);
        s.accessToken = token();
        s.refreshToken = token();
        s.accessExpiresAt = System.currentTimeMillis() + accessTokenTtlMillis;
        byAccess.put(s.accessToken, s);
        byRefresh.put(s.refreshToken, s);
        return s;
    }

    private void open(String route, Function<Req, Object> handler) {
        routes.put(route, handler);
    }

    private void auth(String route, BiFunction<Req, Account, Object> handler) {
        open(route, req -> {
            Session s = bearer(req.authorization);
            check(s != null && System.currentTimeMillis() < s.accessExpiresAt, 401, EXPIRED);
            return handler.apply(req, s.account);
        });
    }

    void register() {
        for (String seed : """
                我的好朋友|写一写你的好朋友，抓住外貌和性格特点，用一两件事表现出来。|三年级|1|1
                我有一个想法|对身边的某种现象提出自己的想法和改进办法。|三年级|1|7
                我的乐园|介绍一个让你快乐的地方，写出你在那里做的事和感受。|四年级|2|1
                “漫画”老师|抓住特点，用一两件典型事例写一位老师。|五年级|1|2
                变形记|发挥想象，写自己变成另一种事物后的经历。|六年级|1|1
                让真情自然流露|选择一种感受，写出事情经过，把情感融入叙述。|六年级|2|3""".split("\n")) {
            String[] s = seed.split("\\|");
            put(publicPrompts, null, "prompt",
                    oid -> new Prompt(oid, s[0], s[1], s[2], Integer.valueOf(s[3]), Integer.valueOf(s[4]), true));
        }
        open("POST api/auth/email/identity", this::identity);
        open("POST api/auth/email/challenge", this::challenge);
        open("POST api/auth/email/code/resend", req -> {
            Flow f = flow(req);
            check(f.step.equals("CODE_SENT"), "当前步骤无法发送验证码");
            return sendCode(f);
        });
        open("POST api/auth/email/password/forgot", req -> {
            Flow f = flow(req);
            check(accounts.containsKey(f.email), "该邮箱尚未注册");
            f.purpose = "FORGOT";
            return sendCode(f);
        });
        open("POST api/auth/email/code/verify", this::verify);
        open("POST api/auth/email/password/reset", req -> {
            Flow f = flow(req);
            check(f.step.equals("CODE_VERIFIED"), "请先验证邮箱验证码");
            Account a = accounts.get(f.email);
            a.password = password(req.text("newPassword"));
            return done(f, a, null);
        });
        open("POST api/auth/refresh", req -> rotate(found(byRefresh.get(req.text("refreshToken")), 401, EXPIRED)));
        open("POST api/auth/logout", req -> {
            drop(bearer(req.authorization));
            return null;
        });

        auth("POST api/edu/grade/create", (req, a) -> {
            String name = need(req.text("name"), "名称不能为空");
            check(a.grades.values().stream().noneMatch(g -> g.name().equals(name)), "该年级已存在");
            return put(a.grades, null, "grade", oid -> new Grade(oid, name));
        });
        auth("GET api/edu/grade/list", (req, a) -> a.grades.values());
        auth("POST api/edu/class/create", (req, a) -> {
            Grade g = pick(a.grades, req.text("gradeOID"), "请选择年级", "年级不存在");
            String name = need(req.text("name"), "名称不能为空");
            check(a.classes.values().stream().noneMatch(k -> k.gradeOID().equals(g.gradeOID()) && k.name().equals(name)), "该班级已存在");
            return put(a.classes, null, "class", oid -> new Klass(oid, g.gradeOID(), name));
        });
        auth("GET api/edu/class/list", (req, a) -> a.classes.values().stream()
                .filter(k -> req.param("gradeOID") == null || k.gradeOID().equals(req.param("gradeOID"))).toList());
        auth("GET api/edu/class/listAll", (req, a) -> a.classes.values().stream().map(k -> map("classOID", k.classOID(),
                "gradeOID", k.gradeOID(), "name", k.name(), "gradeName", a.grades.get(k.gradeOID()).name())).toList());
        auth("POST api/edu/student/create", (req, a) -> {
            Klass k = pick(a.classes, req.text("classOID"), "请选择班级", "班级不存在");
            String name = need(req.text("name"), "名称不能为空");
            return put(a.students, null, "student", oid -> new Student(oid, k.classOID(), name));
        });
        auth("GET api/edu/student/list", (req, a) -> a.students.values().stream()
                .filter(s -> req.param("classOID") == null || s.classOID().equals(req.param("classOID"))).toList());
        auth("GET api/invite/list", (req, a) -> a.invites);
        auth("POST api/invite/generate", (req, a) -> newInvite(a));

        auth("GET api/task/list", (req, a) -> newestFirst(a.tasks.values()).toList());
        auth("GET api/task/page", (req, a) -> page(req, newestFirst(a.tasks.values()).filter(t -> t.batchOID == null).map(t -> new Row(
                LocalDate.parse(t.createTime, TIME), done(t), t.title + "\n" + or(t.studentName, "") + "\n" + t.className, t))));
        auth("GET api/task/batch/page", (req, a) -> page(req, newestFirst(a.batches.values()).map(b -> new Row(LocalDate.parse(
                b.first().createTime, TIME), !b.tasks().isEmpty() && b.tasks().stream().allMatch(Store::done),
                b.title() + "\n" + b.first().className, batchItem(b)))));
        auth("GET api/task/detail", Store::task);
        auth("GET api/task/batch/tasks", (req, a) -> batch(req, a).tasks());
        auth("POST api/task/create", this::create);
        auth("POST api/task/batch/create", this::createBatch);
        auth("POST api/task/retry", (req, a) -> {
            Task t = task(req, a);
            check(done(t) || t.status.equals("failed"), "该作文正在批改中，请稍后再试");
            judge.submit(t);
            return t;
        });
        auth("POST api/task/delete", (req, a) -> {
            Task t = task(req, a);
            a.tasks.remove(t.taskOID);
            if (t.batchOID != null) {
                a.batches.get(t.batchOID).tasks().remove(t);
            }
            return null;
        });
        auth("POST api/task/batch/retry", (req, a) -> {
            Batch b = batch(req, a);
            boolean failedOnly = Boolean.parseBoolean(req.param("failedOnly"));
            b.tasks().stream().filter(t -> t.status.equals("failed") || !failedOnly && done(t)).forEach(judge::submit);
            return batchItem(b);
        });
        auth("POST api/task/batch/delete", (req, a) -> {
            Batch b = batch(req, a);
            b.tasks().forEach(t -> a.tasks.remove(t.taskOID));
            a.batches.remove(b.oid());
            return null;
        });
        auth("GET api/task/export", (req, a) -> {
            Task t = task(req, a);
            String format = req.required("format").toLowerCase(Locale.ROOT);
            check(format.equals("pdf") || format.equals("docx"), "不支持的导出格式");
            check(done(t), "作文尚未批改完成，无法导出");
            return ReportExporter.export(t, exportOf(a), format);
        });

        auth("GET api/library/prompt/list", (req, a) -> {
            String grade = req.param("gradeLevel");
            Integer semester = req.intParam("semester", 0), unit = req.intParam("unit", 0);
            return Stream.concat(publicPrompts.values().stream(), a.prompts.values().stream())
                    .filter(p -> (grade == null || grade.equals(p.gradeLevel())) && (semester == 0 || semester.equals(p.semester()))
                            && (unit == 0 || unit.equals(p.unit()))).toList();
        });
        auth("POST api/library/prompt/save", (req, a) -> {
            String oid = ownPrompt(a, req.text("promptOID"));
            String title = req.text("title"), grade = or(req.text("gradeLevel"), "");
            check(!blank(title), "标题不能为空");
            check(grade.matches("|[一二三四五六]年级"), "年级不正确");
            Integer semester = number(req, "semester"), unit = number(req, "unit");
            check(semester == null || semester == 1 || semester == 2, "学期只能是1或2");
            String content = or(req.text("content"), "");
            return put(a.prompts, oid, "prompt", id -> new Prompt(id, title.trim(), content, grade, semester, unit, false));
        });
        auth("POST api/library/prompt/delete", (req, a) -> {
            a.prompts.remove(ownPrompt(a, req.required("promptOID")));
            return null;
        });
        auth("GET api/library/standard/list", (req, a) -> a.standards.values());
        auth("POST api/library/standard/save", (req, a) -> {
            String oid = req.text("standardOID"), name = req.text("name");
            check(blank(oid) || a.standards.containsKey(oid), 404, "评分标准不存在");
            String trimmed = need(name, "名称不能为空"), content = or(req.text("content"), "");
            return put(a.standards, oid, "standard", id -> new Standard(id, trimmed, content));
        });
        auth("POST api/library/standard/delete", (req, a) -> {
            found(a.standards.remove(req.required("standardOID")), 404, "评分标准不存在");
            return null;
        });

        auth("GET api/settings/get", (req, a) -> map("judge", judgeOf(a), "export", exportOf(a)));
        auth("POST api/settings/judge/save", (req, a) -> a.judgeSettings = merge(judgeOf(a), req.json()));
        auth("POST api/settings/export/save", (req, a) -> a.exportSettings = merge(exportOf(a), req.json()));
        auth("GET api/user/profile", (req, a) -> a);
        auth("POST api/user/nickname", (req, a) -> {
            a.nickname = need(req.text("nickname"), "昵称不能为空");
            return a;
        });
        auth("POST api/user/avatar", (req, a) -> {
            List<Part> files = req.files("file");
            check(!files.isEmpty(), "请选择头像图片");
            Part file = files.get(0);
            check(file.image(), "头像只能是图片");
            check(file.data().length > 0, "头像图片内容为空");
            a.avatar = file;
            a.avatarUrl = "/api/user/avatar/" + a.uid + "?v=" + ++a.avatarVersion;
            return a;
        });
        open("GET api/user/avatar/*", req -> {
            Account a = accountsByUid.get(req.route.substring("GET api/user/avatar/".length()));
            check(a != null && a.avatar != null, 404, "头像不存在");
            return new Raw(a.avatar.contentType(), a.avatar.data(), null);
        });
        open("GET api/app/version/latest", req -> map("versionCode", versionCode, "versionName", versionName, "releaseNote",
                releaseNote, "fileSize", apk().length, "forceUpdate", forceUpdate, "downloadUrl", "/api/app/download"));
        open("GET api/app/download",
                req -> new Raw("application/vnd.android.package-archive", apk(), "homeworkjudge-" + versionName + ".apk"));
    }

    private Object identity(Req req) {
        String email = String.valueOf(req.text("email")).trim().toLowerCase(Locale.ROOT);
        check(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "邮箱格式不正确");
        Flow f = flows.remove(req.text("flowToken"));
        if (f == null || !f.email.equals(email) || !f.step.equals("CODE_SENT")) {
            f = new Flow();
            f.token = token();
            f.email = email;
            f.step = accounts.containsKey(email) ? "EMAIL_IDENTIFIED" : "INVITE_REQUIRED";
        }
        flows.put(f.token, f);
        return step(f);
    }

    private Object challenge(Req req) {
        Flow f = flow(req);
        String password = req.text("password");
        if (f.step.equals("EMAIL_IDENTIFIED")) {
            check(!blank(password), "请输入密码");
            Account a = accounts.get(f.email);
            check(password.equals(a.password), "密码错误");
            return done(f, a, req.text("deviceId"));
        }
        check(f.step.equals("INVITE_REQUIRED"), "当前步骤无法提交密码，请重新输入邮箱");
        f.password = password(password);
        f.inviteCode = invite(req.text("inviteCode")).code;
        f.deviceId = req.text("deviceId");
        f.purpose = "REGISTER";
        return sendCode(f);
    }

    private Object verify(Req req) {
        Flow f = flow(req);
        check(f.step.equals("CODE_SENT"), "请先获取验证码");
        check(System.currentTimeMillis() - f.codeSentAt <= 600_000, "验证码已过期，请重新获取");
        check(String.valueOf(req.text("code")).trim().equals(f.code), "验证码错误");
        if (f.purpose.equals("FORGOT")) {
            f.step = "CODE_VERIFIED";
            f.code = null;
            return map("flowToken", f.token, "currentStep", f.step, "token", null);
        }
        check(!accounts.containsKey(f.email), "该邮箱已注册，请直接登录");
        invite(f.inviteCode).used = true;
        return done(f, newAccount(f.email, f.password, f.email.substring(0, f.email.indexOf('@'))), f.deviceId);
    }

    private Flow flow(Req req) {
        return found(flows.get(req.text("flowToken")), 400, "登录流程已失效，请重新输入邮箱");
    }

    private Invite invite(String code) {
        check(!blank(code), "请输入邀请码");
        Invite i = found(invites.get(code.trim().toUpperCase(Locale.ROOT)), 400, "邀请码不存在");
        check(!i.used, "邀请码已被使用");
        check(LocalDateTime.parse(i.expireTime, TIME).isAfter(LocalDateTime.now()), "邀请码已过期");
        return i;
    }

    private static String password(String password) {
        check(!blank(password), "请输入密码");
        check(password.length() >= 6, "密码长度不能少于6位");
        return password;
    }

    private Object sendCode(Flow f) {
        long left = cooldownLeft(f);
        check(left <= 0, 429, "发送太频繁，请在" + left + "秒后重试");
        f.code = String.format("%06d", random.nextInt(1_000_000));
        f.codeSentAt = System.currentTimeMillis();
        f.step = "CODE_SENT";
        lastCodes.put(f.email, f.code);
        new CodeMailer().send(f.email, f.code);
        return step(f);
    }

    private long cooldownLeft(Flow f) {
        long millis = f.codeSentAt + resendCooldownSeconds * 1000L - System.currentTimeMillis();
        return f.codeSentAt == 0 ? 0 : Math.max(0, (millis + 999) / 1000);
    }

    private Object step(Flow f) {
        return map("flowToken", f.token, "currentStep", f.step, "resendCooldownRemaining", cooldownLeft(f));
    }

    private Object done(Flow f, Account a, String deviceId) {
        flows.remove(f.token);
        Session s = new Session();
        s.account = a;
        s.deviceId = blank(deviceId) ? "dev-" + token().substring(0, 16) : deviceId;
        return map("flowToken", null, "currentStep", "DONE", "token", rotate(s));
    }

    private Object create(Req req, Account a) {
        Task t = newTask(req, a);
        t.images = images(req, "images", true);
        String studentOID = req.part("studentOID");
        if (studentOID != null) {
            Student s = a.students.get(studentOID);
            check(s != null && s.classOID().equals(t.classOID), 404, "学生不存在");
            t.studentOID = s.studentOID();
            t.studentName = s.name();
        }
        t.title = or(t.title, or(t.studentName, t.className) + "的作文");
        return submit(t);
    }

    private Object createBatch(Req req, Account a) {
        List<byte[]> images = images(req, "images", true);
        Task first = newTask(req, a);
        Batch b = new Batch(id("batch"), or(first.title, first.className + "的作文"), first, new ArrayList<>());
        a.batches.put(b.oid(), b);
        for (int i = 0; i < images.size(); i++) {
            Task t = i == 0 ? first : newTask(req, a);
            t.batchOID = b.oid();
            t.images = List.of(images.get(i));
            t.title = b.title() + "（第" + (i + 1) + "篇）";
            b.tasks().add(submit(t));
        }
        return batchItem(b);
    }

    private Task newTask(Req req, Account a) {
        Task t = new Task();
        Klass k = pick(a.classes, req.part("classOID"), "请选择班级", "班级不存在");
        t.classOID = k.classOID();
        t.className = k.name();
        t.requirement = req.part("requirement");
        try {
            JsonElement title = t.requirement == null ? null : JsonParser.parseString(t.requirement).getAsJsonObject().get("title");
            t.title = title != null && title.isJsonPrimitive() && !title.getAsString().isBlank() ? title.getAsString().trim() : null;
        } catch (RuntimeException e) {
            throw new ApiError(400, "作文要求格式不正确");
        }
        String fullScore = or(req.part("fullScore"), "100");
        t.fullScore = fullScore.matches("\\d{1,4}") ? Integer.parseInt(fullScore) : 0;
        check(t.fullScore >= 1 && t.fullScore <= 1000, "满分必须是1到1000之间的整数");
        t.upgradeRequirement = req.part("upgradeRequirement");
        t.requirementImages = images(req, "requirementImages", false);
        t.taskOID = id("task");
        t.owner = a;
        t.createTime = TIME.format(LocalDateTime.now());
        return t;
    }

    private Task submit(Task t) {
        t.imageCount = t.images.size();
        t.owner.tasks.put(t.taskOID, t);
        judge.submit(t);
        return t;
    }

    private static List<byte[]> images(Req req, String name, boolean required) {
        List<byte[]> out = new ArrayList<>();
        for (Part p : req.files(name)) {
            check(p.image(), "只能上传图片文件");
            check(p.data().length > 0, "图片内容为空");
            out.add(p.data());
        }
        check(!required || !out.isEmpty(), "请至少上传一张作文图片");
        return out;
    }

    private static Object page(Req req, Stream<Row> rows) {
        String keyword = req.param("keyword"), status = req.param("status");
        LocalDate start = date(req.param("startDate")), end = date(req.param("endDate"));
        int offset = req.intParam("offset", 0), limit = req.intParam("limit", 20);
        check(offset >= 0 && limit >= 1, "分页参数不正确");
        List<Object> items = rows.filter(r -> (status == null || r.done() == status.equals("done"))
                && (keyword == null || r.text().contains(keyword)) && (start == null || !r.day().isBefore(start))
                && (end == null || !r.day().isAfter(end))).map(Row::item).toList();
        return map("items", items.stream().skip(offset).limit(limit).toList(), "hasMore", (long) offset + limit < items.size());
    }

    private static LocalDate date(String text) {
        try {
            return text == null ? null : LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "日期格式应为 yyyy-MM-dd");
        }
    }

    private static <T> Stream<T> newestFirst(Collection<T> items) {
        List<T> out = new ArrayList<>(items);
        Collections.reverse(out);
        return out.stream();
    }

    private static Task task(Req req, Account a) {
        return pick(a.tasks, req.param("taskOID"), "缺少参数 taskOID", "作文不存在");
    }

    private static Batch batch(Req req, Account a) {
        return pick(a.batches, req.param("batchOID"), "缺少参数 batchOID", "批次不存在");
    }

    private static boolean done(Task t) {
        return t.status.equals("completed");
    }

    private static Object batchItem(Batch b) {
        return map("batchOID", b.oid(), "title", b.title(), "classOID", b.first().classOID, "className", b.first().className,
                "total", b.tasks().size(), "completed", b.tasks().stream().filter(Store::done).count(),
                "failed", b.tasks().stream().filter(t -> t.status.equals("failed")).count(), "createTime", b.first().createTime);
    }

    private String ownPrompt(Account a, String oid) {
        check(blank(oid) || !publicPrompts.containsKey(oid), 403, "公共题目不能修改或删除");
        check(blank(oid) || a.prompts.containsKey(oid), 404, "题目不存在");
        return oid;
    }

    private static Integer number(Req req, String key) {
        String text = req.text(key);
        check(text == null || text.matches("\\d{1,3}"), "字段 " + key + " 格式不正确");
        return text == null || Integer.parseInt(text) == 0 ? null : Integer.valueOf(text);
    }

    static JsonObject judgeOf(Account a) {
        return a.judgeSettings != null ? a.judgeSettings.deepCopy() : JsonParser.parseString(JUDGE_DEFAULTS).getAsJsonObject();
    }

    static JsonObject exportOf(Account a) {
        return a.exportSettings != null ? a.exportSettings.deepCopy() : JsonParser.parseString(EXPORT_DEFAULTS).getAsJsonObject();
    }

    private static JsonObject merge(JsonObject current, JsonObject body) {
        for (String key : List.copyOf(current.keySet())) {
            JsonElement e = body.get(key), old = current.get(key);
            if (e != null && !e.isJsonNull()) {
                boolean ok = old.isJsonArray()
                        ? e.isJsonArray() && e.getAsJsonArray().asList().stream().allMatch(Store::isText)
                        : old.getAsJsonPrimitive().isBoolean() ? e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()
                        : isText(e) && e.getAsString().matches(CHOICES.getOrDefault(key, "(?s).*"));
                check(ok, "字段 " + key + " 格式不正确");
                current.add(key, e);
            }
        }
        return current;
    }

    private static boolean isText(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && !e.getAsString().isBlank();
    }

    private byte[] apk() {
        // The bytes are a short UTF-8 text line, not an installable Android package, even though
        // the download route serves them with the Android package content type, and the
        // latest-version route reports their length as the file size.
        return ("stand-in package of 作文批改 " + versionName + " (" + versionCode + ")\n").getBytes(StandardCharsets.UTF_8);
    }
}
