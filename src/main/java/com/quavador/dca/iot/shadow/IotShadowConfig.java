/*
 * Carries the device identity that createShadow serializes with Gson under the keys devId and
 * devType. Its shallow clone is a full copy because both fields are immutable values.
 */
package com.quavador.dca.iot.shadow;

import com.google.gson.annotations.SerializedName;

public class IotShadowConfig implements Cloneable {
    @SerializedName("devId")
    private String deviceId;
    @SerializedName("devType")
    private int deviceType;

    @Override
    public IotShadowConfig clone() throws CloneNotSupportedException {
        return (IotShadowConfig) super.clone();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
