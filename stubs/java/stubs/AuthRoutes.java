// Part of the stand-in server (see JudgeServer): the e-mail sign-in flow and tokens.
package stubs;

import java.time.LocalDateTime;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonObject;

/** api/auth/...: the e-mail sign-in, registration and password-reset flows, and tokens. */
final class AuthRoutes {
    private static final long CODE_TTL_MILLIS = 10 * 60_000L;

    private final Store store;
    private final CodeMailer mailer;

    private AuthRoutes(Store store, CodeMailer mailer) {
        this.store = store;
        this.mailer = mailer;
    }

    static void register(JudgeServer server, Store store, CodeMailer mailer) {
        AuthRoutes r = new AuthRoutes(store, mailer);
        server.open("POST", "api/auth/email/identity", r::identity);
        server.open("POST", "api/auth/email/challenge", r::challenge);
        server.open("POST", "api/auth/email/code/resend", r::resend);
        server.open("POST", "api/auth/email/password/forgot", r::forgot);
        server.open("POST", "api/auth/email/code/verify", r::verify);
        server.open("POST", "api/auth/email/password/reset", r::reset);
        server.open("POST", "api/auth/refresh", r::refresh);
        server.open("POST", "api/auth/logout", r::logout);
    }

    private Object identity(Http.Req req) {
        JsonObject body = req.json();
        String email = String.valueOf(Http.text(body, "email")).trim().toLowerCase(Locale.ROOT);
        Http.check(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "邮箱格式不正确");
        String flowToken = Http.text(body, "flowToken");
        Store.Flow old = flowToken == null ? null : store.flows.remove(flowToken);
        if (old != null && old.email.equals(email) && old.step.equals("CODE_SENT")) {
            store.flows.put(old.token, old);
            return step(old);
        }
        Store.Flow f = new Store.Flow();
        f.token = store.token();
        f.email = email;
        f.step = store.accountsByEmail.containsKey(email) ? "EMAIL_IDENTIFIED" : "INVITE_REQUIRED";
        store.flows.put(f.token, f);
        return step(f);
    }

    private Object challenge(Http.Req req) {
        JsonObject body = req.json();
        Store.Flow f = flow(body);
        String password = Http.text(body, "password");
        if (f.step.equals("EMAIL_IDENTIFIED")) {
            Http.check(!Http.blank(password), "请输入密码");
            Store.Account a = store.accountsByEmail.get(f.email);
            Http.check(password.equals(a.password), "密码错误");
            store.flows.remove(f.token);
            return done(a, Http.text(body, "deviceId"));
        }
        Http.check(f.step.equals("INVITE_REQUIRED"), "当前步骤无法提交密码，请重新输入邮箱");
        checkPassword(password);
        f.inviteCode = invite(Http.text(body, "inviteCode")).code;
        f.password = password;
        f.deviceId = Http.text(body, "deviceId");
        f.purpose = "REGISTER";
        return sendCode(f);
    }

    private Object resend(Http.Req req) {
        Store.Flow f = flow(req.json());
        Http.check(f.step.equals("CODE_SENT"), "当前步骤无法发送验证码");
        return sendCode(f);
    }

    private Object forgot(Http.Req req) {
        Store.Flow f = flow(req.json());
        Http.check(store.accountsByEmail.containsKey(f.email), "该邮箱尚未注册");
        f.purpose = "FORGOT";
        return sendCode(f);
    }

    private Object verify(Http.Req req) {
        JsonObject body = req.json();
        Store.Flow f = flow(body);
        Http.check(f.step.equals("CODE_SENT"), "请先获取验证码");
        Http.check(System.currentTimeMillis() - f.codeSentAt <= CODE_TTL_MILLIS, "验证码已过期，请重新获取");
        Http.check(String.valueOf(Http.text(body, "code")).trim().equals(f.code), "验证码错误");
        if (f.purpose.equals("FORGOT")) {
            f.step = "CODE_VERIFIED";
            f.code = null;
            return Http.map("flowToken", f.token, "currentStep", f.step, "token", null);
        }
        Http.check(!store.accountsByEmail.containsKey(f.email), "该邮箱已注册，请直接登录");
        Store.Invite invite = invite(f.inviteCode);
        Store.Account a = store.newAccount(f.email, f.password, f.email.substring(0, f.email.indexOf('@')));
        invite.used = true;
        store.flows.remove(f.token);
        return done(a, f.deviceId);
    }

    private Object reset(Http.Req req) {
        JsonObject body = req.json();
        Store.Flow f = flow(body);
        Http.check(f.step.equals("CODE_VERIFIED"), "请先验证邮箱验证码");
        String password = Http.text(body, "newPassword");
        checkPassword(password);
        Store.Account a = store.accountsByEmail.get(f.email);
        a.password = password;
        store.flows.remove(f.token);
        return done(a, null);
    }

    private Object refresh(Http.Req req) {
        String token = Http.text(req.json(), "refreshToken");
        Store.Session s = token == null ? null : store.sessionsByRefresh.get(token);
        if (s == null) {
            throw new Http.ApiError(401, JudgeServer.EXPIRED);
        }
        store.rotate(s);
        return tokens(s);
    }

    private Object logout(Http.Req req) {
        Store.Session s = store.bearer(req.authorization);
        if (s != null) {
            store.sessionsByAccess.remove(s.accessToken);
            store.sessionsByRefresh.remove(s.refreshToken);
        }
        return null;
    }

    private Store.Flow flow(JsonObject body) {
        String token = Http.text(body, "flowToken");
        Store.Flow f = token == null ? null : store.flows.get(token);
        Http.check(f != null, "登录流程已失效，请重新输入邮箱");
        return f;
    }

    private Store.Invite invite(String code) {
        Http.check(!Http.blank(code), "请输入邀请码");
        Store.Invite i = store.invites.get(code.trim().toUpperCase(Locale.ROOT));
        Http.check(i != null, "邀请码不存在");
        Http.check(!i.used, "邀请码已被使用");
        Http.check(i.expireTime.isAfter(LocalDateTime.now()), "邀请码已过期");
        return i;
    }

    private static void checkPassword(String password) {
        Http.check(!Http.blank(password), "请输入密码");
        Http.check(password.length() >= 6, "密码长度不能少于6位");
    }

    /** Sends a new code unless the cooldown of the last one still runs (429). */
    private Object sendCode(Store.Flow f) {
        long left = cooldownLeft(f);
        if (left > 0) {
            throw new Http.ApiError(429, "发送太频繁，请在" + left + "秒后重试");
        }
        f.code = store.sixDigits();
        f.codeSentAt = System.currentTimeMillis();
        f.step = "CODE_SENT";
        store.lastCodes.put(f.email, f.code);
        mailer.send(f.email, f.code);
        return step(f);
    }

    private long cooldownLeft(Store.Flow f) {
        long millis = f.codeSentAt + store.resendCooldownSeconds * 1000L - System.currentTimeMillis();
        return f.codeSentAt == 0 ? 0 : Math.max(0, (millis + 999) / 1000);
    }

    private Map<String, Object> step(Store.Flow f) {
        return Http.map("flowToken", f.token, "currentStep", f.step, "resendCooldownRemaining", cooldownLeft(f));
    }

    private Map<String, Object> done(Store.Account a, String deviceId) {
        return Http.map("flowToken", null, "currentStep", "DONE", "token", tokens(store.newSession(a, deviceId)));
    }

    private static Map<String, Object> tokens(Store.Session s) {
        return Http.map("accessToken", s.accessToken, "refreshToken", s.refreshToken, "deviceId", s.deviceId);
    }
}
