/*
 * Sets up the app process: it applies the stored appearance settings when the app starts and gives
 * WorkManager its configuration.
 */
package cn.pelletec.homeworkjudge;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import cn.pelletec.homeworkjudge.settings.AppearanceSettings;

public class HomeworkJudgeApp extends Application implements Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        AppearanceSettings.apply(this);
    }

    // WorkManager starts on demand with this, on its first getInstance.
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Uses WorkManager's default settings, with no custom worker factory or executor.
        return new Configuration.Builder().build();
    }
}
