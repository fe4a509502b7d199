/*
 * Holds the connection settings that Gson writes under the shown key names. They are an address, a
 * clean-session flag defaulting to 1, a keep-alive of 60, a user name and password defaulting to
 * empty strings, and an optional will message. clone() returns a copy with its own will message,
 * so a queued snapshot doesn't change when setters are later called on the caller's object.
 */
package com.quavador.dca.iot.mqtt;

import com.quavador.dca.iot.IotWillMessage;
import com.google.gson.annotations.SerializedName;

/**
 * 连接iot服务时配置
 *
  */

public class IotConnectConfig implements Cloneable {
    // 连接地址
    @SerializedName("address")
    private String address;
    // 清除会话标志，默认为1
    @SerializedName("cleanSession")
    private int cleanSession = 1;
    // 心跳时间，默认60秒
    @SerializedName("keepAlive")
    private int keepAlive =  60;
    // userName
    @SerializedName("userName")
    private String userName = "";
    // password
    @SerializedName("password")
    private String password = "";
    // 遗嘱消息 {@link IotWillMessage}
    @SerializedName("willMsg")
    private IotWillMessage willMsg;

    @Override
    public IotConnectConfig clone() throws CloneNotSupportedException {
        IotConnectConfig config = (IotConnectConfig) super.clone();
        // A null will message stays null in the copy; otherwise it is copied, so the two configs
        // never share one IotWillMessage object.
        if (willMsg != null) {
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
