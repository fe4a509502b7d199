/*
 * Public entry point for sign-in. The constructor binds the shared AuthorizationManager and loads
 * stored credentials. authorize completes at once when the token is still valid, and otherwise
 * opens QuavaDorAuthDialog, whose inner listener saves the returned values before notifying the
 * caller.
 */
package com.quavador.dui.auth;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.quavador.dui.auth.util.QueryUtils;

/**
 * 用户认证管理类.
 * </p>
 * 负责用户的登录、登出、授权状态维护等.
 */
public class QuavaDorAuthGrant {

    private AuthorizationManager authManager;
    /**
     * Static and shared by every instance; the dialog reads it to recognise the callback URL, and
     * the same value goes to the server as the redirect_uri parameter.
     */
    public static String redirect_uri = "dui://callback";

    public QuavaDorAuthGrant(Context context) {
        initAuthManager(context);
    }

    private void startAuthDialog(Activity activity, QuavaDorAuthDialog.QuavaDorDialogInnerListener listener, DialogInterface.OnDismissListener dismissListener, String redirect_uri) {
        CookieSyncManager.createInstance(activity);

        Bundle params = new Bundle();
        params.putString("redirect_uri", redirect_uri);
        String url = "https://authentication.auth-service.example/?" + QueryUtils.buildQuery(params) + "#/hybrid/login/commons";
        Log.d("QuavaDorAuthGrant", "auth url: " + url);
        // Without the INTERNET permission an explanatory dialog appears instead, and neither the
        // caller's listener nor the dismiss listener is called.
        if (activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            QueryUtils.showDialog(activity, "没有权限", "应用需要访问互联网的权限");
            return;
        }
        Dialog authDialog = new QuavaDorAuthDialog(activity, url, listener);
        authDialog.setOnDismissListener(dismissListener);
        authDialog.show();
    }

    private void initAuthManager(Context context) {
        authManager = AuthorizationManager.getInstance(context);
        authManager.loadFromPrefs();
    }

    private boolean isTokenValid() {
        return authManager.isTokenValid();
    }

    public void authorize(Activity activity, final QuavaDorAuthDialog.QuavaDorDialogListener listener, DialogInterface.OnDismissListener dismissListener) {
        // With a valid token the listener is called synchronously and no dialog is shown, so
        // dismissListener never fires.
        if (isTokenValid()) {
            listener.onComplete();
        } else {
            QuavaDorAuthDialog.QuavaDorDialogInnerListener innerListener = new QuavaDorAuthDialog.QuavaDorDialogInnerListener() {

                @Override
                public void onComplete(Bundle values) {
                    // Saved before the caller is notified, so getAccessToken already returns the
                    // new token inside listener.onComplete.
                    QuavaDorAuthGrant.this.getAuthorizationManager().saveAuthResult(values);

                    listener.onComplete();
                }


                @Override
                public void onError(QuavaDorDialogError e) {
                    Log.e("QuavaDorAuthGrant", "onError: " + e);
                    listener.onError(e);
                }
            };
            startAuthDialog(activity, innerListener, dismissListener, redirect_uri);
        }
    }


    /**
     * 清除Auth信息
     */
    public void clearAccessToken() {
        // authManager is kept, so authorize on this object asks for a new sign-in.
        if (authManager != null) {
            authManager.clearAuth();
        }
    }

    public String getAccessToken() {
        return authManager.getAccessToken();
    }

    public AuthorizationManager getAuthorizationManager() {
        return authManager;
    }
}
