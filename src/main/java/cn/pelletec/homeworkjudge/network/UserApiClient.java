/*
 * Reads and updates the signed-in teacher's profile, and each update returns the profile as the
 * server now holds it. The nickname is sent as a one-field JSON body, and the avatar as a single
 * multipart file part.
 */
package cn.pelletec.homeworkjudge.network;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The signed-in teacher's profile. Every call goes through AuthorizedCaller.
 */
public final class UserApiClient {
    private final UserApiService userApiService = ApiClient.create(UserApiService.class);
    private final AuthorizedCaller caller;

    public UserApiClient(Context context) {
        caller = new AuthorizedCaller(context);
    }

    public UserModels.UserProfile profile() throws IOException {
        return caller.execute(userApiService::profile);
    }

    public UserModels.UserProfile updateNickname(String nickname) throws IOException {
        return caller.execute(accessToken ->
                userApiService.updateNickname(accessToken, new UserModels.NicknameRequest(nickname)));
    }

    public UserModels.UserProfile updateAvatar(File file) throws IOException {
        // The file is sent under the form field "file", keeping its own name and labelled
        // image/jpeg.
        return caller.execute(accessToken -> userApiService.updateAvatar(accessToken,
                MultipartBody.Part.createFormData("file", file.getName(),
                        RequestBody.create(file, MediaType.get("image/jpeg")))));
    }
}
