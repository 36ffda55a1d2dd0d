package cn.pelletec.homeworkjudge;

import android.app.Application;

import cn.pelletec.homeworkjudge.settings.AppearanceSettings;

public class HomeworkJudgeApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so the first screen gets these settings.
        AppearanceSettings.apply(this);
    }
}
