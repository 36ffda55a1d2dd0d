package cn.pelletec.homeworkjudge.network;

import java.io.IOException;

/**
 * A non-2xx answer from the server: its HTTP status and its message.
 */
public final class ApiException extends IOException {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
