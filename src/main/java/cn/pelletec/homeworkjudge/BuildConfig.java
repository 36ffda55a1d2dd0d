package cn.pelletec.homeworkjudge;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.pelletec.homeworkjudge";
    public static final String BUILD_TYPE = "release";

    public static final String API_BASE_URL = "https://api-homework.example";

    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.0.2";
}
