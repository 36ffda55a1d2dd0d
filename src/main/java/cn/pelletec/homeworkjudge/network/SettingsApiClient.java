/*
 * Wraps SettingsApiService so that each call receives its token through AuthorizedCaller. get
 * fetches both preference groups in one request, and each save method sends one group and returns
 * the copy the server stored.
 */
package cn.pelletec.homeworkjudge.network;

import android.content.Context;

import java.io.IOException;

/**
 * The judging and export preferences kept on the server. Every call goes through AuthorizedCaller.
 */
public final class SettingsApiClient {
    private final SettingsApiService settingsApiService = ApiClient.create(SettingsApiService.class);
    private final AuthorizedCaller caller;

    public SettingsApiClient(Context context) {
        caller = new AuthorizedCaller(context);
    }

    public SettingsModels.SettingsBundle get() throws IOException {
        // The method reference fits caller.execute because get needs nothing except the header
        // value.
        return caller.execute(settingsApiService::get);
    }

    public SettingsModels.JudgeSettings saveJudge(SettingsModels.JudgeSettings settings) throws IOException {
        return caller.execute(accessToken -> settingsApiService.saveJudge(accessToken, settings));
    }

    public SettingsModels.ExportSettings saveExport(SettingsModels.ExportSettings settings) throws IOException {
        return caller.execute(accessToken -> settingsApiService.saveExport(accessToken, settings));
    }
}
