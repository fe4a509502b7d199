/*
 * Hosts the account web page for the signed-in user and gives that page a logoff bridge. loadUrl
 * puts the user id from AuthorizationManager into the page URL and registers JsToAndroid under the
 * JavaScript name "me", so page script can call me.logoff(). Logoff clears the stored access token
 * and returns result code 100, which MainActivity treats as logout.
 */
package quavador.com.deviceassist.activity;

import quavador.com.deviceassist.AssistApplication;
import quavador.com.deviceassist.R;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quavador.dui.auth.QuavaDorAuthGrant;
import com.quavador.dui.auth.AuthorizationManager;

public class MeActivity extends BaseActivity {

    public static final String TAG = "MeActivity";
    private WebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        initToolbar(true);

        loadUrl();
    }


    private void loadUrl() {
        mWebview = findViewById(R.id.webview);
        AuthorizationManager manager = AuthorizationManager.getInstance(AssistApplication.getApplication());
        long userId = manager.getUserId();
        String url = "http://account-web.example/?userId=%userId%#/hybrid/account";
        url = url.replace("%userId%", ""+userId);
        Log.d(TAG, "load : "+url);
        // The bridge is registered before loadUrl so that it is in place when the page's scripts
        // first run.
        mWebview.addJavascriptInterface(new JsToAndroid(), "me");
        mWebview.loadUrl(url);
    }

    class JsToAndroid {

        @JavascriptInterface
        public void logoff() {

            Log.d(TAG, "logoff");
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    QuavaDorAuthGrant grant = new QuavaDorAuthGrant(AssistApplication.getApplication());
                    grant.clearAccessToken();

                    setResult(100);
                    finish();
                }
            });


        }

    }

}
