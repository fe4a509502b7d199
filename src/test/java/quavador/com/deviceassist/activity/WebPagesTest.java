/*
 * Tests the web-backed pages opened from the device list and the account button. It checks each
 * page's loaded URL and that JavaScript is enabled. The chat page must keep a single fragment
 * after being recreated. The account page's log-off, called through its JavaScript interface, must
 * clear the token and send MainActivity back to LoginActivity.
 */
package quavador.com.deviceassist.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.quavador.dui.auth.util.OAuthPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

import quavador.com.deviceassist.AppTestCase;
import quavador.com.deviceassist.R;

public class WebPagesTest extends AppTestCase {

    /**
     * Fails the test if the page's web view does not have JavaScript enabled, then returns the URL
     * last loaded into it.
     */
    private static String loadedUrl(Activity page) {
        WebView web = page.findViewById(R.id.webview);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void chatAndSkillsPagesLoadForTheDevice() throws Exception {
        MainActivity main = signIn(newUser());
        addDevice(main, "QuavaDor_Speaker_web", "AA:BB:CC:00:00:03");
        RecyclerView list = main.findViewById(R.id.rv_devices);

        row(list, 0).findViewById(R.id.btn_chat).performClick();
        Intent chatIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
        // The added device's SSID appears as both deviceId and the start of userId.
        assertEquals("http://assistant-web.example/index.html?userId=QuavaDor_Speaker_web_278578021&productId=278578021"
                + "&deviceId=QuavaDor_Speaker_web#/dialog", loadedUrl(chat.get()));
        // A rotation recreates the page with its one music panel
        chat.recreate();
        // After recreation there is exactly one fragment, so the restored one is not added a
        // second time.
        assertEquals(1, chat.get().getSupportFragmentManager().getFragments().size());

        row(list, 0).findViewById(R.id.btn_skills).performClick();
        assertEquals("http://assistant-web.example/index.html?userId=QuavaDor_Speaker_web_278578021&productId=278578021"
                + "&productVersion=latest&deviceId=QuavaDor_Speaker_web#/skill", loadedUrl(start(main, SkillsActivity.class)));
    }

    @Test
    public void accountPageLogoffClearsTheTokenAndReturnsToSignIn() throws Exception {
        MainActivity main = signIn(newUser());
        // The stored user id is what the account page's URL must carry.
        long userId = OAuthPrefs.getUserId(RuntimeEnvironment.getApplication());
        main.onUserClick(null);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity me = org.robolectric.Robolectric.buildActivity(MeActivity.class, request.intent).setup().get();
        assertEquals("http://account-web.example/?userId=" + userId + "#/hybrid/account", loadedUrl(me));

        // The page's JavaScript calls me.logoff()
        Object js = shadowOf((WebView) me.findViewById(R.id.webview)).getJavascriptInterface("me");
        Method logoff = js.getClass().getMethod("logoff");
        // setAccessible lets invoke reach the method even when the interface object's class is not
        // public.
        logoff.setAccessible(true);
        logoff.invoke(js);
        waitUntil("logoff", me::isFinishing);
        assertEquals("", OAuthPrefs.getAccessToken(RuntimeEnvironment.getApplication()));
        assertEquals(100, shadowOf(me).getResultCode());

        // The account page's result is passed to main by hand, which then starts LoginActivity and
        // finishes itself.
        shadowOf(main).receiveResult(request.intent, 100, null);
        start(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }
}
