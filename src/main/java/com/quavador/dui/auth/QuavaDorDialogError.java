/*
 * Exception for a failed page load in the sign-in dialog, carrying the web view's description as
 * message, plus its error code and failing URL.
 */
package com.quavador.dui.auth;

/**
 * 用户授权流程的错误类.
 */
public class QuavaDorDialogError extends Exception {
    private int errorCode;

    private String failingUrl;

    public QuavaDorDialogError(String message, int errorCode, String failingUrl) {
        super(message);
        this.errorCode = errorCode;
        this.failingUrl = failingUrl;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public String getFailingUrl() {
        return failingUrl;
    }
}
