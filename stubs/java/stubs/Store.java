// Part of the stand-in server (see JudgeServer): its in-memory data.
package stubs;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/** The stand-in server's in-memory state. Code touching it holds the Store's monitor. */
final class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // Settings the tests can change.
    volatile boolean judgeFailing;
    volatile long judgeDelayMillis = 3000;
    volatile int resendCooldownSeconds = 60;
    volatile long accessTokenTtlMillis = 2 * 3600_000L;
    volatile int versionCode = 3;
    volatile String versionName = "1.0.2", releaseNote = "当前已是最新版本";
    volatile boolean forceUpdate;

    final Map<String, Account> accountsByEmail = new HashMap<>(), accountsByUid = new HashMap<>();
    final Map<String, Flow> flows = new HashMap<>();
    final Map<String, Session> sessionsByAccess = new HashMap<>(), sessionsByRefresh = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Invite> invites = new LinkedHashMap<>();
    final Map<String, Grade> grades = new LinkedHashMap<>();
    final Map<String, Klass> classes = new LinkedHashMap<>();
    final Map<String, Student> students = new LinkedHashMap<>();
    final Map<String, Task> tasks = new LinkedHashMap<>();
    final Map<String, Batch> batches = new LinkedHashMap<>();
    final Map<String, Prompt> prompts = new LinkedHashMap<>();
    final Map<String, Standard> standards = new LinkedHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private long seq;

    static final class Account {
        String uid, email, password, nickname, avatarType;
        byte[] avatar;
        int avatarVersion;
        JsonObject judgeSettings, exportSettings; // null until saved
    }

    static final class Session {
        Account account;
        String deviceId, accessToken, refreshToken;
        long accessExpiresAt;
    }

    /** step: EMAIL_IDENTIFIED, INVITE_REQUIRED, CODE_SENT or CODE_VERIFIED; purpose: REGISTER or FORGOT. */
    static final class Flow {
        String token, email, step, purpose, password, inviteCode, deviceId, code;
        long codeSentAt;
    }

    static final class Invite {
        String code;
        Account owner;
        boolean used;
        LocalDateTime expireTime;
    }

    static final class Grade {
        String oid, name;
        Account owner;
    }

    static final class Klass {
        String oid, name;
        Grade grade;
    }

    static final class Student {
        String oid, name;
        Klass klass;
    }

    static final class Task {
        String oid, title, status, upgradeRequirement, requirement, result, errorMessage;
        Account owner;
        Batch batch;
        Klass klass;
        Student student;
        int fullScore, attempt;
        Double score;
        List<byte[]> images, requirementImages;
        LocalDateTime created;
    }

    static final class Batch {
        String oid, title;
        Account owner;
        Klass klass;
        LocalDateTime created;
        final List<Task> tasks = new ArrayList<>();
    }

    /** owner null = public. */
    static final class Prompt {
        String oid, title, content, gradeLevel;
        Integer semester, unit;
        Account owner;
    }

    static final class Standard {
        String oid, name, content;
        Account owner;
    }

    String id(String prefix) {
        return prefix + "-" + (++seq);
    }

    String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    String sixDigits() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    Account newAccount(String email, String password, String nickname) {
        Account a = new Account();
        a.uid = id("u");
        a.email = email;
        a.password = password;
        a.nickname = nickname;
        accountsByEmail.put(email, a);
        accountsByUid.put(a.uid, a);
        return a;
    }

    Invite newInvite(Account owner) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        Invite i = new Invite();
        do {
            StringBuilder sb = new StringBuilder();
            random.ints(8, 0, letters.length()).forEach(n -> sb.append(letters.charAt(n)));
            i.code = sb.toString();
        } while (invites.containsKey(i.code));
        i.owner = owner;
        i.expireTime = LocalDateTime.now().withNano(0).plusDays(7);
        invites.put(i.code, i);
        return i;
    }

    Session newSession(Account account, String deviceId) {
        Session s = new Session();
        s.account = account;
        s.deviceId = deviceId == null || deviceId.isBlank() ? "dev-" + token().substring(0, 16) : deviceId;
        rotate(s);
        return s;
    }

    /** The session of an "Authorization: Bearer ..." header, expired or not, or null. */
    Session bearer(String authorization) {
        boolean bearer = authorization != null && authorization.startsWith("Bearer ");
        return bearer ? sessionsByAccess.get(authorization.substring(7).trim()) : null;
    }

    /** Gives the session fresh tokens; the old ones stop working. */
    void rotate(Session s) {
        sessionsByAccess.remove(s.accessToken);
        sessionsByRefresh.remove(s.refreshToken);
        s.accessToken = token();
        s.refreshToken = token();
        s.accessExpiresAt = System.currentTimeMillis() + accessTokenTtlMillis;
        sessionsByAccess.put(s.accessToken, s);
        sessionsByRefresh.put(s.refreshToken, s);
    }
}
