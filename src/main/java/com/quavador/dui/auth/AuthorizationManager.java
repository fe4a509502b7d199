/*
 * Keeps one process-wide copy of the sign-in credentials (access token, user id, expiry time and
 * rmemAuth), mirrored in SharedPreferences through OAuthPrefs. Fields load lazily from preferences
 * whenever the token is missing, and a preference listener reloads them when the stored token
 * changes under a non-null in-memory one. saveAuthResult records a new sign-in with a 30-day
 * lifetime, clearAuth wipes both copies, and isTokenValid combines the lazy load with the expiry
 * check. refreshToken sends the stored user id and rmemAuth to the account info endpoint, and a
 * TOKEN cookie in the reply is saved by the client's cookie jar, which then reports success.
 */
package com.quavador.dui.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.dui.auth.user.QuavaDorUserManager;
import com.quavador.dui.auth.util.OAuthPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 访问凭证维护类
 */
public class AuthorizationManager {

    private Context context;
    private String accessToken;
    /**
     * Epoch milliseconds after which the token is stale; 0 means no expiry is known, and
     * isTokenValid then reloads from preferences.
     */
    private long expiresAt = 0;
    private String rmemAuth;
    private long userId;

    private static volatile AuthorizationManager instance;
    private OkHttpClient httpClient;
    /**
     * Set by each refreshToken call and read by the cookie jar, so only the most recent caller
     * hears of a new token.
     */
    private RefreshTokenListener refreshListener;
    private Call currentCall;
    /**
     * Held here because SharedPreferences keeps its listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * Builds the singleton on first call, locking on QuavaDorUserManager.class; the context passed
     * then is kept, and contexts from later calls are ignored.
     */
    public static AuthorizationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (QuavaDorUserManager.class) {
                if (instance == null) {
                    instance = new AuthorizationManager(context);
                }
            }
        }
        return instance;
    }

    private void registerPrefsListener() {
        if (context == null) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences("quavador_oauth_config", Context.MODE_PRIVATE);
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Runs on any key change, but reloads only when an in-memory token exists and
                // differs from the stored one. Writers here that set the field before the
                // preference (saveAuthResult, setAccessToken, the cookie jar) therefore cause no
                // reload.
                String accessTokenTmp = prefs.getString("quavador_oauth_config_prop_access_token", null);
                if (accessToken != null && !accessToken.equals(accessTokenTmp)) {
                    AuthorizationManager.this.loadFromPrefs();
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    private AuthorizationManager(Context context) {
        this.context = context;
        registerPrefsListener();

        // Sends no cookies with any request and stores none, except that a TOKEN cookie in a
        // response replaces the token in memory and in preferences and fires
        // refreshListener.onSuccess.
        CookieJar cookieJar = new CookieJar() {
            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return new ArrayList<>();
            }

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                Log.d("AuthorizationManager", "url : " + "=======" + url);
                for (Cookie cookie : cookies) {
                    Log.d("AuthorizationManager", "name : " + cookie.name());
                    if (cookie.name().equals("TOKEN")) {//获取我们想要的cookie的key_string
                        //保存我们想要的cookie
                        accessToken = cookie.value();
                        OAuthPrefs.setAccessToken(AuthorizationManager.this.context, accessToken);
                        // Only a new token is a successful refresh. refreshListener must already
                        // be set by refreshToken.
                        refreshListener.onSuccess();
                    }
                }
            }
        };

        httpClient = new OkHttpClient.Builder().
                connectTimeout(5000, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .build();
    }

    protected void loadFromPrefs() {
        accessToken = OAuthPrefs.getAccessToken(this.context);
        userId = OAuthPrefs.getUserId(this.context);
        long expireTime = OAuthPrefs.getExpireSeconds(this.context);
        rmemAuth = OAuthPrefs.getRmemAuth(this.context);
        long createTime = OAuthPrefs.getCreateTime(this.context);
        long now = System.currentTimeMillis();
        // saveAuthResult writes the span in milliseconds, so createTime 1,000,000 plus
        // 2,592,000,000 gives expiresAt 2,593,000,000. A sum of 0 skips the clear below.
        expiresAt = createTime + expireTime;
        // Stored token has expired
        if (expiresAt != 0 && expiresAt < now) {
            this.clearAuth();
        }
    }

    protected void saveAuthResult(Bundle values) {
        // A null or empty bundle leaves all state untouched.
        if (values != null && !values.isEmpty()) {
            accessToken = values.getString("token");
            // Long.parseLong throws NumberFormatException on a missing or non-numeric userId,
            // after accessToken is assigned but before any preference is written.
            userId = Long.parseLong(values.getString("userId"));
            // 30 days in milliseconds: 60*60*24*30*1000 = 2,592,000,000, above the int range, so
            // the 60L keeps the product in long arithmetic.
            long expires = 60L * 60 * 24 * 30 * 1000;
            expiresAt = System.currentTimeMillis() + expires;

            rmemAuth = values.getString("rmemAuth");
            Log.e("AuthorizationManager", "userId " + userId + "expires " + expires);
            OAuthPrefs.setAccessToken(context, accessToken);
            OAuthPrefs.setCreateTime(context,System.currentTimeMillis());
            OAuthPrefs.setExpireSeconds(context,expires);
            OAuthPrefs.setUserId(context, userId);
            OAuthPrefs.setRmemAuth(context, rmemAuth);
        }
    }

    protected void clearAuth() {
        OAuthPrefs.reset(context);
        accessToken = null;
        expiresAt = 0;
        rmemAuth = "";
        userId = 0;
    }

    protected boolean isTokenValid() {

        // A cleared or never-loaded state reloads first; that load may itself clear expired data,
        // making the result false.
        if (accessToken == null || expiresAt == 0) {
            this.loadFromPrefs();
        }

        // Valid token exists
        return accessToken != null && expiresAt != 0 && System.currentTimeMillis() < expiresAt;
    }

    public String getAccessToken() {
        if (accessToken == null) {
            loadFromPrefs();
        }
        return accessToken;
    }

    /**
     * Like getUserId, this reloads only when the token is null, so with a non-null token the
     * in-memory rmemAuth is returned as is.
     */
    public String getRmemAuth() {
        if (accessToken == null) {
            loadFromPrefs();
        }
        return rmemAuth;
    }

    public long getUserId() {
        if (accessToken == null) {
            loadFromPrefs();
        }
        return userId;
    }

    public void refreshToken(final RefreshTokenListener listener) {
        Log.d("AuthorizationManager", "refreshToken");
        refreshListener = listener;
        AuthorizationManager am = AuthorizationManager.getInstance(context);
        String accessTokenTemp = am.getAccessToken();
        if (TextUtils.isEmpty(accessTokenTemp)) {
            accessTokenTemp = "123";
        }
        long userIdTemp = am.getUserId();
        Log.d("AuthorizationManager", " userId " + userIdTemp + " token length " + accessTokenTemp.length());
        String authEncrypt = am.getRmemAuth();
        Log.d("AuthorizationManager", "rmemauth present " + !TextUtils.isEmpty(authEncrypt));
        // The user id goes into the path and rmemAuth into the Rmem-auth header; the access token
        // itself is not sent.
        final Request request = new Request.Builder().
                url("https://gateway.auth-service.example/account/mobileApp/info/" + userIdTemp).
                addHeader("Rmem-auth", authEncrypt).build();
        currentCall = httpClient.newCall(request);
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("AuthorizationManager", e.getMessage());
                // A cancelled call only logs; any other failure passes its message to the
                // listener.
                if (call.isCanceled()) {
                    Log.d("AuthorizationManager", "user cancelled");
                    return;
                }
                if (listener != null) {
                    listener.onError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("AuthorizationManager", "onResponse " + response);
                Log.e("AuthorizationManager", "headers " + response.headers().toString());
                // Success is never reported here: OkHttp hands the response cookies to the cookie
                // jar before this callback, and that is where onSuccess fires. A 200 body is only
                // read and logged.
                if (response.isSuccessful()) {
                    int code = response.code();
                    Log.d("AuthorizationManager", "response.code()" + "==" + code);
                    if (code == 200) {
                        Log.d("AuthorizationManager", "body : " + response.body().string());
                    }
                }
                response.close();
            }
        });

    }

    /**
     * Updates memory and preferences but leaves expiry, user id and rmemAuth as they were.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        OAuthPrefs.setAccessToken(context, this.accessToken);
    }
}
