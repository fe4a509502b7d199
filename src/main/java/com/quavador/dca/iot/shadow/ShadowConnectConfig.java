/*
 * Holds the connection settings that connectShadow serializes with Gson under the annotated keys.
 * The defaults are clean session 1, keep-alive 60, message ID 0 and an empty user name and
 * password; address and willMsg start as null. Cloning lets the client queue a snapshot that stays
 * independent of the caller's object.
 */
package com.quavador.dca.iot.shadow;

import com.quavador.dca.iot.IotWillMessage;
import com.google.gson.annotations.SerializedName;

public class ShadowConnectConfig implements Cloneable {
    @SerializedName("cleanSession")
    private int cleanSession = 1;
    @SerializedName("keepAlive")
    private int keepAlive = 60;
    @SerializedName("message_id")
    private int messageId = 0;
    @SerializedName("userName")
    private String userName = "";
    @SerializedName("password")
    private String password = "";
    @SerializedName("address")
    private String address ;

    @SerializedName("willMsg")
    private IotWillMessage willMsg;

    @Override
    public ShadowConnectConfig clone() throws CloneNotSupportedException {
        // super.clone() would share the will message, so it is replaced with its own copy; the
        // String and int fields are immutable and need no copy.
        ShadowConnectConfig config = (ShadowConnectConfig) super.clone();
        if (null != willMsg) {
            config.willMsg = willMsg.copy();
        }
        return config;
    }

    public String getAddress() {
        return address;
    }

    public int getCleanSession() {
        return cleanSession;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    public IotWillMessage getWillMsg() {
        return willMsg;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCleanSession(int cleanSession) {
        this.cleanSession = cleanSession;
    }

    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWillMsg(IotWillMessage willMsg) {
        this.willMsg = willMsg;
    }
}
