/*
 * Stores the OAuth session (access token, create time, expiry, user id and rmemAuth) as typed
 * entries in one private SharedPreferences file, through PrefsHelper. Each setter boxes its value
 * so PrefsHelper picks the matching typed writer. Each getter passes a default of the same type so
 * the matching typed reader is used; a long saved by setUserId is therefore read back with
 * getLong. reset and clearOAuthConfig both wipe every entry in that file.
 */
package com.quavador.dui.auth.util;

import android.content.Context;

public class OAuthPrefs extends PrefsHelper {
    private static final String OAUTH_CONFIG = "quavador_oauth_config";
    private static final String PROP_ACCESS_TOKEN = "quavador_oauth_config_prop_access_token";
    private static final String PROP_CREATE_TIME = "quavador_oauth_config_prop_create_time";
    private static final String PROP_EXPIRE_SECONDS = "quavador_oauth_config_prop_expire_secends";
    private static final String PROP_USER_ID = "quavador_oauth_config_prop_user_id";
    private static final String PROP_RMEM_AUTH = "quavador_oauth_config_prop_rmem_auth";

    public OAuthPrefs() {
    }

    public static void clearOAuthConfig(Context ctx) {
        clearPrefs(ctx, OAUTH_CONFIG);
    }

    public static void setExpireSeconds(Context context, long seconds) {
        putOAuthValue(context, PROP_EXPIRE_SECONDS, seconds);
    }

    public static void setAccessToken(Context context, String accessToken) {
        putOAuthValue(context, PROP_ACCESS_TOKEN, accessToken);
    }

    public static void putOAuthValue(Context context, String prop, Object value) {
        putValue(context, OAUTH_CONFIG, prop, value);
    }

    public static Object getOAuthValue(Context context, String prop, Object defValue) {
        return getValue(context, OAUTH_CONFIG, prop, defValue);
    }

    public static String getAccessToken(Context context) {
        // Yields the empty default when no token was saved, so callers should test for emptiness
        // rather than null.
        return (String) getOAuthValue(context, PROP_ACCESS_TOKEN, "");
    }

    public static void setCreateTime(Context context, long createTime) {
        putOAuthValue(context, PROP_CREATE_TIME, createTime);
    }

    public static void setRmemAuth(Context context, String rmemAuth) {
        putOAuthValue(context, PROP_RMEM_AUTH, rmemAuth);
    }

    public static long getExpireSeconds(Context context) {
        // The 0L default routes the read to getLong. If the key holds a value of another type,
        // SharedPreferences throws ClassCastException instead of returning the default.
        return (long) getOAuthValue(context, PROP_EXPIRE_SECONDS, 0L);
    }

    public static void setUserId(Context context, long userId) {
        putOAuthValue(context, PROP_USER_ID, userId);
    }

    public static long getCreateTime(Context context) {
        return (long) getOAuthValue(context, PROP_CREATE_TIME, 0L);
    }

    public static long getUserId(Context context) {
        return (long) getOAuthValue(context, PROP_USER_ID, 0L);
    }

    public static String getRmemAuth(Context context) {
        return (String) getOAuthValue(context, PROP_RMEM_AUTH, "");
    }

    public static void reset(Context context) {
        clearOAuthConfig(context);
    }
}
