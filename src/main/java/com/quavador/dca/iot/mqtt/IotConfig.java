/*
 * Carries the device id that Gson writes under the key "devId" when a client is created; copy()
 * returns a shallow field copy, and clone() delegates to it.
 */
package com.quavador.dca.iot.mqtt;

import com.google.gson.annotations.SerializedName;

/**
 * 创建iot client时配置
 *
  */

public class IotConfig implements Cloneable {
    // 设备id
    @SerializedName("devId")
    private String deviceId;


    protected IotConfig copy() throws CloneNotSupportedException {
        return (IotConfig) super.clone();
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
