package cn.pelletec.homeworkjudge.network;

import android.content.Context;

import java.io.IOException;
import java.util.List;

/**
 * The prompt library and the standard library. Every call goes through AuthorizedCaller.
 */
public final class LibraryApiClient {
    private final LibraryApiService libraryApiService = ApiClient.create(LibraryApiService.class);
    private final AuthorizedCaller caller;

    public LibraryApiClient(Context context) {
        caller = new AuthorizedCaller(context);
    }

    /**
     * An empty gradeLevel, or 0 for semester or unit, leaves that filter out.
     */
    public List<LibraryModels.PromptItem> listPrompts(String gradeLevel, int semester, int unit) throws IOException {
        return caller.execute(accessToken -> libraryApiService.listPrompts(accessToken, gradeLevel, semester, unit));
    }

    /**
     * A null promptOID adds a new prompt; otherwise the prompt is replaced.
     */
    public LibraryModels.PromptItem savePrompt(String promptOID, String title, String content, String gradeLevel,
                                               int semester, int unit) throws IOException {
        return caller.execute(accessToken -> libraryApiService.savePrompt(accessToken,
                new LibraryModels.PromptSaveRequest(promptOID, title, content, gradeLevel, semester, unit)));
    }

    public void deletePrompt(String promptOID) throws IOException {
        caller.execute(accessToken -> libraryApiService.deletePrompt(accessToken, promptOID));
    }

    public List<LibraryModels.StandardItem> listStandards() throws IOException {
        return caller.execute(libraryApiService::listStandards);
    }

    public LibraryModels.StandardItem saveStandard(String standardOID, String name, String content) throws IOException {
        return caller.execute(accessToken -> libraryApiService.saveStandard(accessToken,
                new LibraryModels.StandardSaveRequest(standardOID, name, content)));
    }

    public void deleteStandard(String standardOID) throws IOException {
        caller.execute(accessToken -> libraryApiService.deleteStandard(accessToken, standardOID));
    }
}
