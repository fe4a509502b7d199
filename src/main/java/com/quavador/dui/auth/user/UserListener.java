package com.quavador.dui.auth.user;

/**
 * Both callbacks arrive on an OkHttp worker thread.
 */
public interface UserListener {


    /**
     * 用户信息
     * @param quavaDorUserInfo
     */
    void onUserResult(QuavaDorUserInfo quavaDorUserInfo);

    /**
     * 错误信息
     * @param code 错误码
     * @param message 错误信息
     */
    void onError(int code, String message);

}
