/*
 * Device registration request serialized with Gson as devId, devType and message_id. Only deviceId
 * has a setter, so devType stays DeviceType.TYPE_IOT_DEVICE and message_id stays 0.
 */
package com.quavador.dca.iot.shadow;

import com.quavador.dca.iot.DeviceType;
import com.google.gson.annotations.SerializedName;

public class RegisterConfig implements Cloneable {
    @SerializedName("devId")
    private String deviceId;
    @SerializedName("devType")
    private int deviceType = DeviceType.TYPE_IOT_DEVICE;
    @SerializedName("message_id")
    private int messageId = 0;

    protected RegisterConfig copy() throws CloneNotSupportedException {
        return (RegisterConfig) super.clone() ;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy() ;
    }

    public String getDeviceId() {
        return deviceId;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
