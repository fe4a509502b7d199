/*
 * Checks the sign-in token flow and its query-string helpers, driving AuthorizationManager,
 * QuavaDorUserManager and OAuthPrefs directly rather than through screens. signedIn saves what a
 * real sign-in redirect carries, and refreshToken and queryUser are then called on that state.
 * Both listener helpers append plain strings to the shared events list, so each test waits with
 * waitUntil for one exact string. Singletons are reset by the base class after each test, so every
 * test builds its manager state afresh.
 */
package com.quavador.dui.auth;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;

import com.quavador.dui.auth.user.QuavaDorUserInfo;
import com.quavador.dui.auth.user.QuavaDorUserManager;
import com.quavador.dui.auth.user.UserListener;
import com.quavador.dui.auth.util.OAuthPrefs;
import com.quavador.dui.auth.util.QueryUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import quavador.com.deviceassist.AppTestCase;
import quavador.com.deviceassist.activity.LoginActivity;

public class AuthServicesTest extends AppTestCase {

    /**
     * Robolectric's application for this test; OAuthPrefs reads and writes its preferences through
     * it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks append here while waitUntil polls it, and a copy-on-write list lets the polling
     * read it without locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** Stores what the sign-in page's redirect carries, as the auth dialog does. */
    private AuthorizationManager signedIn(String user) throws Exception {
        // Strips the callback prefix so only the query string reaches parseQuery, which turns it
        // into a Bundle for saveAuthResult.
        String redirect = signInRedirect(user);
        AuthorizationManager manager = AuthorizationManager.getInstance(app);
        manager.saveAuthResult(QueryUtils.parseQuery(redirect.replace("dui://callback?", "")));
        return manager;
    }

    private QuavaDorUserManager userManager() {
        QuavaDorUserManager users = QuavaDorUserManager.getInstance(app);
        users.setListener(new UserListener() {
            @Override
            public void onUserResult(QuavaDorUserInfo info) {
                // Recorded as "user <id> <nickname>", which
                // refreshedTokenReplacesTheOldOneAndGivesTheUsersInfo matches against the
                // signed-in name.
                events.add("user " + info.getUserId() + " " + info.getNickName());
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code + " " + message);
            }
        });
        return users;
    }

    private RefreshTokenListener refreshListener() {
        return new RefreshTokenListener() {
            @Override
            public void onSuccess() {
                events.add("refreshed");
            }

            @Override
            public void onError(String error) {
                events.add("refresh error");
            }
        };
    }

    @Test
    public void refreshedTokenReplacesTheOldOneAndGivesTheUsersInfo() throws Exception {
        String user = newUser();
        AuthorizationManager manager = signedIn(user);
        // Kept to prove that the refresh stored a different token, not the same one again.
        String old = manager.getAccessToken();
        manager.refreshToken(refreshListener());
        waitUntil("refresh", () -> events.contains("refreshed"));
        assertNotEquals(old, OAuthPrefs.getAccessToken(app));
        assertEquals(manager.getAccessToken(), OAuthPrefs.getAccessToken(app));

        userManager().queryUser();
        // The nickname equals the name given at sign-in, so matching it proves the query ran with
        // the refreshed token.
        waitUntil("user info", () -> events.contains("user " + manager.getUserId() + " " + user));
    }

    @Test
    public void refusedRefreshAndUnknownTokenReachNoSuccess() throws Exception {
        OAuthPrefs.setUserId(app, 10000);
        OAuthPrefs.setRmemAuth(app, "not-issued");
        OAuthPrefs.setAccessToken(app, "not-issued");
        AuthorizationManager manager = AuthorizationManager.getInstance(app);
        manager.refreshToken(refreshListener());
        // A refused refresh calls neither listener method here, so the test reads the private
        // client and waits until its dispatcher has no running calls.
        OkHttpClient http = (OkHttpClient) privateField(AuthorizationManager.class, "httpClient").get(manager);
        waitUntil("refresh answered", () -> http.dispatcher().runningCallsCount() == 0);
        // Nothing was recorded and the stored token is unchanged, so a refused refresh neither
        // succeeds nor overwrites the old value.
        assertTrue(events.isEmpty());
        assertEquals("not-issued", OAuthPrefs.getAccessToken(app));

        userManager().queryUser();
        waitUntil("user error", () -> events.contains("error 401001 token invalid"));
    }

    @Test
    public void grantThatLoggedOffCanStillBeAsked() throws Exception {
        signedIn(newUser());
        QuavaDorAuthGrant grant = new QuavaDorAuthGrant(app);
        grant.clearAccessToken();
        // A cleared token reads back as an empty string rather than null.
        assertEquals("", grant.getAccessToken());
    }

    @Test
    public void expiredStoredTokenIsClearedAndSignInAsksAgain() {
        OAuthPrefs.setAccessToken(app, "old-token");
        OAuthPrefs.setUserId(app, 10001);
        // The L suffix keeps the product in long: 31 × 24 × 3600 × 1000 = 2,678,400,000 ms, which
        // is past the int maximum of 2,147,483,647.
        OAuthPrefs.setCreateTime(app, System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        OAuthPrefs.setExpireSeconds(app, 30L * 24 * 3600 * 1000);
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Launching the login page with the old token shows the auth dialog and resets the token
        // to "" and the user id to 0.
        assertTrue(ShadowDialog.getLatestDialog() instanceof QuavaDorAuthDialog);
        assertEquals("", OAuthPrefs.getAccessToken(app));
        assertEquals(0, OAuthPrefs.getUserId(app));
    }

    @Test
    public void queryStringsKeepOnlyPairsWithKeyAndValue() {
        // Six pairs go in: "token" is URL-decoded to "a+b", "rmemAuth" splits only at its first
        // "=" and keeps "x=y", while "empty=" (no value), "=v" (no key) and "alone" (no "=") are
        // dropped, leaving 3.
        Bundle values = QueryUtils.parseQuery("token=a%2Bb&userId=7&rmemAuth=x=y&empty=&=v&alone");
        assertEquals("a+b", values.getString("token"));
        assertEquals("x=y", values.getString("rmemAuth"));
        assertEquals(3, values.size());
        assertTrue(QueryUtils.parseQuery(null).isEmpty());

        Bundle params = new Bundle();
        // An empty Bundle gives null, not an empty string.
        assertNull(QueryUtils.buildQuery(params));
        params.putString("redirect_uri", "dui://callback");
        params.putInt("skipped", 1);
        // The int entry is left out, and the string value is URL-encoded.
        assertEquals("redirect_uri=dui%3A%2F%2Fcallback", QueryUtils.buildQuery(params));
    }
}
