/*
 * Persists the signed-in session in private shared preferences: the access token, refresh token,
 * device ID and email. save() writes all four after sign-in. saveToken() rewrites only the three
 * token fields, as AuthorizedCaller does after a refresh, so the stored email survives. Every
 * getter returns null for a key that was never saved or was removed by clear(), and
 * AuthorizedCaller treats a null access token as signed out.
 */
package cn.pelletec.homeworkjudge.network;

import android.content.Context;
import android.content.SharedPreferences;

public final class AuthSession {
    private static final String PREFERENCES = "auth_session";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String DEVICE_ID = "device_id";
    private static final String EMAIL = "email";

    private AuthSession() {
    }

    public static void save(Context context, AuthModels.AuthTokenResponse token, String email) {
        // A null field from the server is stored through putString(key, null), which
        // SharedPreferences treats as removing that key.
        preferences(context).edit()
                .putString(ACCESS_TOKEN, token.getAccessToken())
                .putString(REFRESH_TOKEN, token.getRefreshToken())
                .putString(DEVICE_ID, token.getDeviceId())
                .putString(EMAIL, email)
                .apply();
    }

    public static void saveToken(Context context, AuthModels.AuthTokenResponse token) {
        preferences(context).edit()
                .putString(ACCESS_TOKEN, token.getAccessToken())
                .putString(REFRESH_TOKEN, token.getRefreshToken())
                .putString(DEVICE_ID, token.getDeviceId())
                .apply();
    }

    public static String getAccessToken(Context context) {
        return preferences(context).getString(ACCESS_TOKEN, null);
    }

    public static String getRefreshToken(Context context) {
        return preferences(context).getString(REFRESH_TOKEN, null);
    }

    public static String getDeviceId(Context context) {
        return preferences(context).getString(DEVICE_ID, null);
    }

    public static String getEmail(Context context) {
        return preferences(context).getString(EMAIL, null);
    }

    /**
     * Removes every key, including the device ID, so the next challenge is sent without one.
     */
    public static void clear(Context context) {
        preferences(context).edit().clear().apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
