/*
 * Lists and generates invite codes through AuthorizedCaller, so both calls need a signed-in
 * session and a 401 triggers a single refresh and retry. Neither endpoint takes any argument
 * besides the header, so method references are passed directly.
 */
package cn.pelletec.homeworkjudge.network;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public final class InviteApiClient {
    private final InviteApiService inviteApiService = ApiClient.create(InviteApiService.class);
    private final AuthorizedCaller caller;

    public InviteApiClient(Context context) {
        caller = new AuthorizedCaller(context);
    }

    public List<InviteModels.InviteCodeItem> list() throws IOException {
        return caller.execute(inviteApiService::list);
    }

    public InviteModels.InviteCodeItem generate() throws IOException {
        return caller.execute(inviteApiService::generate);
    }
}
