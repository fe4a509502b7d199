package com.quavador.dui.auth;

/**
 * Outcome of refreshToken. Both callbacks run on OkHttp's background thread: onSuccess from the
 * cookie jar when a TOKEN cookie arrives, onError on network failure.
 */
public interface RefreshTokenListener {
    void onSuccess();
    void onError(String error);
}
