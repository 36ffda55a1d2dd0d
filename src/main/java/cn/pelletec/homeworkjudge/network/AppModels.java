/*
 * Holds the version record that Gson fills from the latest-version response. Absent numbers and
 * flags stay 0 or false, and the getters turn missing strings into defaults.
 */
package cn.pelletec.homeworkjudge.network;

public final class AppModels {
    private AppModels() {
    }

    public static final class AppVersionLatest {
        private int versionCode;
        private String versionName;
        private String releaseNote;
        private long fileSize;
        private boolean forceUpdate;
        private String downloadUrl;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName == null ? "" : versionName;
        }

        public String getReleaseNote() {
            return releaseNote == null ? "" : releaseNote;
        }

        public long getFileSize() {
            return fileSize;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        /**
         * A missing URL falls back to the server-relative path /api/app/download, which
         * AppApiClient.absoluteUrl can prefix with the base URL.
         */
        public String getDownloadUrl() {
            return downloadUrl == null ? "/api/app/download" : downloadUrl;
        }
    }
}
