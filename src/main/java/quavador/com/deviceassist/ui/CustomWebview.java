/*
 * A WebView meant to be inflated from layout XML with its attribute set, with JavaScript switched
 * on in its settings at construction.
 */
package quavador.com.deviceassist.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Hybrid pages need JavaScript.
 */
public class CustomWebview extends WebView {

    public CustomWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
