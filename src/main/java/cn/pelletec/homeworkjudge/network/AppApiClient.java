/*
 * Fetches the latest app version record and builds absolute URLs from server paths.
 */
package cn.pelletec.homeworkjudge.network;

import java.io.IOException;

public final class AppApiClient {
    private final AppApiService appApiService = ApiClient.create(AppApiService.class);

    public AppModels.AppVersionLatest latest() throws IOException {
        return ApiClient.execute(appApiService.latest());
    }

    public static String absoluteUrl(String path) {
        String base = ApiClient.baseUrl();
        // Drops one trailing slash so that a path starting with "/" joins without doubling it,
        // e.g. ".../x/" plus "/api/app/download" gives ".../x/api/app/download".
        String prefix = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return prefix + path;
    }
}
