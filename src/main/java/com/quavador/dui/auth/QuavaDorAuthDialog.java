/*
 * Shows a full-screen translucent dialog whose web view loads the sign-in page, kept hidden behind
 * a progress dialog until a page finishes loading. The web view client watches each navigation. A
 * URL starting with QuavaDorAuthGrant.redirect_uri has its query parsed into a Bundle that goes to
 * the inner listener before the dialog closes, and a load error reaches the listener as a
 * QuavaDorDialogError and also closes the dialog. Closing always detaches and destroys the web
 * view.
 */
package com.quavador.dui.auth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quavador.dui.auth.util.QueryUtils;
import com.quavador.dui.auth.view.AuthWebView;

public class QuavaDorAuthDialog extends Dialog {

    public interface QuavaDorDialogListener {
        void onComplete();

        void onError(QuavaDorDialogError e);
    }


    /**
     * -1 by -1 is MATCH_PARENT for width and height.
     */
    private static final FrameLayout.LayoutParams FULL_SIZE_PARAMS = new FrameLayout.LayoutParams(-1, -1);
    private ProgressDialog loadingDialog;
    private final String authUrl;
    private FrameLayout rootLayout;
    private RelativeLayout container;
    private final QuavaDorDialogInnerListener innerListener;

    private AuthWebView webView;


    public QuavaDorAuthDialog(Context context, String authUrl, QuavaDorDialogInnerListener innerListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.authUrl = authUrl;
        this.innerListener = innerListener;
    }

    /**
     * Needs rootLayout, so it runs only from onCreate. Loading starts at once on an
     * application-context web view that stays invisible until onPageFinished.
     */
    private void initWebView() {

        container = new RelativeLayout(getContext());
        webView = new AuthWebView(getContext().getApplicationContext());
        webView.setWebViewClient(new AuthWebViewClient());
        webView.loadUrl(authUrl);
        webView.setLayoutParams(FULL_SIZE_PARAMS);
        webView.setVisibility(View.INVISIBLE);
        container.addView(webView);
        rootLayout.addView(container, FULL_SIZE_PARAMS);
    }

    /**
     * Redirect, load error and any other close all end here, so each one destroys the web view
     * that onCreate built.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        container.removeView(webView);
        Log.d("QuavaDorAuthDialog", "dismiss auth dialog, remove all views");
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initWebView starts the load, because onPageStarted shows it.
        loadingDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_DARK);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setMessage("页面加载中...");
        // Android requires window features to be requested before content is added, so this
        // precedes addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new FrameLayout(getContext());
        initWebView();
        addContentView(rootLayout, FULL_SIZE_PARAMS);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private class AuthWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Each finished page hides the progress dialog and reveals the web view.
            loadingDialog.dismiss();
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            webView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("QuavaDorAuthDialog", "Webview loading URL: " + url);
            super.onPageStarted(view, url, favicon);
            loadingDialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("QuavaDorAuthDialog", "onReceivedError: " + description);
            // Any load error ends the flow. The listener gets the error first, and then the dialog
            // closes with its loading dialog.
            innerListener.onError(new QuavaDorDialogError(description, errorCode, failingUrl));
            QuavaDorAuthDialog.this.dismiss();
            loadingDialog.dismiss();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // try to handle redirect url
            Log.d("QuavaDorAuthDialog", "Redirect URL: " + url + ",  registered: " + QuavaDorAuthGrant.redirect_uri);
            if (url.startsWith(QuavaDorAuthGrant.redirect_uri)) {
                String query = url.replace(QuavaDorAuthGrant.redirect_uri + "?", "");
                Bundle values = QueryUtils.parseQuery(query);

                // An empty result is only logged and falls through to false, so the web view loads
                // the redirect URL itself.
                if (values == null || values.isEmpty()) {
                    // This is considered a failure.
                    Log.d("QuavaDorAuthDialog", "empty value");
                } else {
                    // This is considered a success.
                    innerListener.onComplete(values);
                    QuavaDorAuthDialog.this.dismiss();
                    loadingDialog.dismiss();
                    return true;
                }
            }

            // URLs outside the redirect prefix load normally in the web view.
            return false;
        }
    }

    /**
     * Receives the raw query values. QuavaDorAuthGrant wraps it to persist them before notifying
     * the public listener.
     */
    public interface QuavaDorDialogInnerListener {
        void onComplete(Bundle values);

        void onError(QuavaDorDialogError e);
    }
}
