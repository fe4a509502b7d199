/*
 * Gson holder for the response's "data" object, exposing its "info" member as a QuavaDorUserInfo.
 */
package com.quavador.dui.auth.user;

import com.google.gson.annotations.SerializedName;

public class UserData {

    @SerializedName("info")
    private QuavaDorUserInfo userInfo;

    public QuavaDorUserInfo getUserInfo() {
        return userInfo;
    }
}
