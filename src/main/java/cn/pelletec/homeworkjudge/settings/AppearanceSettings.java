/*
 * Stores the app's night-mode choice in private shared preferences and hands it to
 * AppCompatDelegate, falling back to following the system setting when nothing is stored.
 */
package cn.pelletec.homeworkjudge.settings;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

public final class AppearanceSettings {
    private static final String PREFERENCES = "appearance";
    private static final String MODE = "mode";

    private AppearanceSettings() {
    }

    /**
     * Reads the stored mode and makes it the process-wide default night mode.
     */
    public static void apply(Context context) {
        AppCompatDelegate.setDefaultNightMode(getMode(context));
    }

    public static int getMode(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getInt(MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    public static void setMode(Context context, int mode) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putInt(MODE, mode)
                .apply();
        // The asynchronous apply() updates the in-memory value right away, so later getMode calls
        // already return the new mode.
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
