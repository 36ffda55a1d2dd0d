/*
 * Keeps at most one sign-in flow in progress, in private shared preferences: the email it was
 * started for and its flow token. The token is handed back only for the same email, compared
 * case-insensitively, so switching to another address starts a fresh flow.
 */
package cn.pelletec.homeworkjudge.network;

import android.content.Context;
import android.content.SharedPreferences;

final class AuthFlowCache {
    private static final String PREFERENCES = "auth_flow";
    private static final String EMAIL = "email";
    private static final String FLOW_TOKEN = "flow_token";

    private AuthFlowCache() {
    }

    static String getMatchingFlowToken(Context context, String email) {
        SharedPreferences preferences = preferences(context);
        String savedEmail = preferences.getString(EMAIL, null);
        return savedEmail != null && savedEmail.equalsIgnoreCase(email) ? preferences.getString(FLOW_TOKEN, null) : null;
    }

    static void save(Context context, String email, String flowToken) {
        // apply() writes to disk asynchronously, but the in-memory values change at once, so a
        // read right after this sees the new pair.
        preferences(context).edit()
                .putString(EMAIL, email)
                .putString(FLOW_TOKEN, flowToken)
                .apply();
    }

    static void clear(Context context) {
        preferences(context).edit().clear().apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
