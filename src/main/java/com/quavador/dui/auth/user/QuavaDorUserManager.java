/*
 * Fetches the signed-in user's profile over HTTP and reports it to a single UserListener. A
 * process-wide singleton owns one OkHttpClient. queryUser reads the token and user id from
 * AuthorizationManager and enqueues an asynchronous GET. Gson parses the body into UserResponse,
 * then UserData, then QuavaDorUserInfo. The outcome reaches the listener on an OkHttp worker
 * thread, not the caller's. Call setListener before queryUser, because a result that arrives with
 * no listener is dropped.
 */
package com.quavador.dui.auth.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.dui.auth.AuthorizationManager;
import com.google.gson.Gson;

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
 * Fetches the signed-in user's account info.
 */
public class QuavaDorUserManager {

    /**
     * Only the context from the first getInstance call is kept; later arguments are ignored until
     * destroy clears the singleton.
     */
    private Context context;
    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile QuavaDorUserManager instance;
    /**
     * Only the most recent call is kept, so cancelQueryUser can stop the latest query but not an
     * earlier one still in flight.
     */
    private Call call;
    private OkHttpClient httpClient;
    private UserListener listener;

    private QuavaDorUserManager(Context context) {
        this.context = context;
        // Sends no cookies on any request and stores none from responses; the names of received
        // cookies are only logged.
        CookieJar cookieJar = new CookieJar() {
            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return new ArrayList<>();
            }

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                Log.d(TAG, "url : =======" + url);
                for (Cookie cookie : cookies) {
                    Log.d(TAG, "name : " + cookie.name());
                }

            }
        };
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .build();
    }

    public static QuavaDorUserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (QuavaDorUserManager.class) {
                if (instance == null) {
                    instance = new QuavaDorUserManager(context);
                }
            }
        }
        return instance;
    }

    private static final String TAG = "QuavaDorUserManager";

    public void cancelQueryUser() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * After this, getInstance builds a fresh manager and client, and the listener set on this one
     * is not carried over.
     */
    public void destroy() {
        cancelQueryUser();
        context = null;
        instance = null;
    }

    public void queryUser() {
        Log.d(TAG, "queryUser");
        AuthorizationManager authManager = AuthorizationManager.getInstance(context);
        String accessToken = authManager.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = "123";
        }
        long userId = authManager.getUserId();
        Log.d(TAG, " userId " + userId);
        Log.d(TAG, "rmemauth present " + !TextUtils.isEmpty(authManager.getRmemAuth()));
        Request request = new Request.Builder()
                .url("https://gw.dev.auth.example/account/mobileApp/info/" + userId)
                .addHeader("Authorization", accessToken)
                .build();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.getMessage());
                // A cancelled call also ends in onFailure; here it is only logged, so the listener
                // never sees a cancel as an error.
                if (call.isCanceled()) {
                    Log.d(TAG, "user cancelled");
                } else {
                    if (listener != null) {
                        // Transport failures such as no connection or a timeout are reported with
                        // code 1, not with an HTTP status.
                        listener.onError(1, e.getMessage());
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e(TAG, "onResponse " + response);
                Log.e(TAG, "headers " + response.headers().toString());
                // isSuccessful covers 200–299, but only 200 parses a body. For example, a 204 goes
                // to onError with code 204 and the status message.
                if (response.isSuccessful()) {
                    int code = response.code();
                    Log.d(TAG, "response.code()==" + code);
                    if (code == 200) {
                        // string() reads the whole body into memory and consumes it, so the body
                        // cannot be read a second time.
                        String body = response.body().string();
                        Log.d(TAG, "body : " + body);
                        Gson gson = new Gson();
                        UserResponse userResponse = gson.fromJson(body, UserResponse.class);
                        UserData data = userResponse.getData();
                        // A body with no "data" is the service's error form. Its string code is
                        // passed to onError as an int, or the HTTP code when it is not one.
                        if (data != null) {
                            QuavaDorUserInfo quavaDorUserInfo = data.getUserInfo();
                            if (quavaDorUserInfo != null) {
                                if (listener != null) {
                                    listener.onUserResult(quavaDorUserInfo);
                                }
                            } else if (listener != null) {
                                // A data object without an info member is reported with the HTTP
                                // code, which is 200 here.
                                listener.onError(code, "no user info");
                            }
                        } else {
                            Log.e(TAG, "code : " + userResponse.getCode() + " messgae : " + userResponse.getMessage());
                            if (listener != null) {
                                int errorCode = code;
                                try {
                                    errorCode = Integer.parseInt(userResponse.getCode());
                                } catch (NumberFormatException e) {
                                    // errorCode stays the HTTP code
                                }
                                listener.onError(errorCode, userResponse.getMessage());
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(code, response.message());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.code(), response.message());
                    }
                }
                response.close();
            }
        });

    }

    /**
     * Only one listener is held: a later call replaces the earlier one, and null makes results be
     * dropped.
     */
    public void setListener(UserListener listener) {
        this.listener = listener;
    }
}
