// Part of the stand-in server (see JudgeServer): the profile, the avatar and the app version.
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** api/user/... (profile, nickname, avatar) and api/app/... (latest version, download). */
final class UserRoutes {
    private UserRoutes() {
    }

    static void register(JudgeServer server, Store store) {
        server.authorized("GET", "api/user/profile", req -> profile(req.account()));
        server.authorized("POST", "api/user/nickname", UserRoutes::nickname);
        server.authorized("POST", "api/user/avatar", UserRoutes::avatar);
        server.open("GET", "api/user/avatar/*", req -> {
            Store.Account a = Http.found(store.accountsByUid.get(req.path.substring("api/user/avatar/".length())),
                    x -> x.avatar != null, "头像不存在");
            return new Http.Raw(a.avatarType, a.avatar, null);
        });
        server.open("GET", "api/app/version/latest", req -> Http.map("versionCode", store.versionCode,
                "versionName", store.versionName, "releaseNote", store.releaseNote,
                "fileSize", apk(store).length, "forceUpdate", store.forceUpdate, "downloadUrl", "/api/app/download"));
        server.open("GET", "api/app/download", req -> new Http.Raw("application/vnd.android.package-archive",
                apk(store), "homeworkjudge-" + store.versionName + ".apk"));
    }

    /** Stand-in bytes for the app package; not a real APK. */
    private static byte[] apk(Store store) {
        return ("stand-in package of 作文批改 " + store.versionName + " (" + store.versionCode + ")\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static Object nickname(Http.Req req) {
        String nickname = Http.text(req.json(), "nickname");
        Http.check(!Http.blank(nickname), "昵称不能为空");
        req.account().nickname = nickname.trim();
        return profile(req.account());
    }

    private static Object avatar(Http.Req req) {
        List<Multipart.Part> files = req.multipart().files("file");
        Http.check(!files.isEmpty(), "请选择头像图片");
        Multipart.Part file = files.get(0);
        Http.check(file.contentType() != null && file.contentType().toLowerCase(Locale.ROOT).startsWith("image/"), "头像只能是图片");
        Http.check(file.data().length > 0, "头像图片内容为空");
        Store.Account a = req.account();
        a.avatar = file.data();
        a.avatarType = file.contentType();
        a.avatarVersion++;
        return profile(a);
    }

    private static Map<String, Object> profile(Store.Account a) {
        return Http.map("uid", a.uid, "nickname", a.nickname, "email", a.email,
                "avatarUrl", a.avatar == null ? null : "/api/user/avatar/" + a.uid + "?v=" + a.avatarVersion);
    }
}
