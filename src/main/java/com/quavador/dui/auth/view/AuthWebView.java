/*
 * Creates a WebView whose settings allow JavaScript as soon as it is built from a context.
 */
package com.quavador.dui.auth.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * The sign-in page needs JavaScript.
 */
public class AuthWebView extends WebView {

    public AuthWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
