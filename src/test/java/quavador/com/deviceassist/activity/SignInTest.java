/*
 * Tests LoginActivity's auth dialog. A valid redirect stores the token, closes the dialog, starts
 * DCAService and MainActivity, and finishes the login page. Redirects without values, or to other
 * URLs, leave the dialog open. A page-load error is shown as a toast and closes both dialogs
 * without going on.
 */
package quavador.com.deviceassist.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.quavador.dui.auth.util.OAuthPrefs;
import com.quavador.dui.auth.view.AuthWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quavador.com.deviceassist.AppTestCase;
import quavador.com.deviceassist.dca.DCAService;

public class SignInTest extends AppTestCase {

    @Test
    public void signInStoresTokenOpensDeviceListAndIsRemembered() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AuthWebView web = authWebView();
        // The page loaded in the dialog carries the URL-encoded callback as its redirect_uri.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://authentication.auth-service.example/?redirect_uri=dui%3A%2F%2Fcallback"));

        String redirect = signInRedirect(newUser());
        // True means the client consumed the callback URL instead of letting the web view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));

        Context app = RuntimeEnvironment.getApplication();
        // The trailing "&" bounds the match, so the stored token must equal the whole token value,
        // not just a prefix of it.
        assertTrue(redirect.contains("token=" + OAuthPrefs.getAccessToken(app) + "&"));
        assertFalse(dialog.isShowing());
        assertEquals(DCAService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
        start(login, MainActivity.class);
        assertTrue(login.isFinishing());

        // A second start with the stored token goes straight on
        releaseSingletons();
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No new dialog was shown, so the latest is still the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        start(again, MainActivity.class);
    }

    @Test
    public void redirectWithoutValuesKeepsTheDialogOpen() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        AuthWebView web = authWebView();
        // A callback whose token is empty, and an ordinary page URL, are both left to the web view
        // (false).
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dui://callback?token="));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://authentication.auth-service.example/next"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", OAuthPrefs.getAccessToken(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void pageLoadErrorReachesTheListenerAndClosesTheDialog() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AuthWebView web = authWebView();
        // Starting a page load shows a second, loading dialog, which becomes the latest one.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://authentication.auth-service.example/", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://authentication.auth-service.example/");
        // Runs the posted toast and the dismissals before they are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertFalse(loading.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The error finishes LoginActivity without starting another activity.
        assertTrue(login.isFinishing());
    }
}
