/*
 * Per-request settings serialized with Gson as qos, message_id and devId. Only deviceId has a
 * setter, and the class is Serializable so it can travel in a Bundle.
 */
package com.quavador.dca.iot.shadow;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShadowMessageConfig implements Serializable,Cloneable {
    @SerializedName("qos")
    private int qos = 0;
    @SerializedName("message_id")
    private int messageId = 0;
    @SerializedName("devId")
    private String deviceId;

    @Override
    public ShadowMessageConfig clone() throws CloneNotSupportedException {
        return (ShadowMessageConfig) super.clone() ;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
