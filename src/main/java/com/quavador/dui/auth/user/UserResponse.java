/*
 * Gson model of the whole account-info body; code arrives as a string, and a missing data member
 * marks an error reply.
 */
package com.quavador.dui.auth.user;

import com.google.gson.annotations.SerializedName;

public class UserResponse {

    @SerializedName("code")
    private String code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private UserData data;

    public String getCode() {
        return code;
    }

    public UserData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }


}
