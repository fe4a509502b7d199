/*
 * Holds an MQTT will message's QoS level, which Gson writes as "qos"; copy() returns a shallow
 * field copy, and clone() delegates to it.
 */
package com.quavador.dca.iot;

import com.google.gson.annotations.SerializedName;

/**
 * MQTT遗嘱消息
 *
 */
public class IotWillMessage implements Cloneable {
    // 遗嘱消息的服务质量等级
    @SerializedName("qos")
    private int qos = 0;



    public IotWillMessage copy() throws CloneNotSupportedException {
        return (IotWillMessage) super.clone();
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }


}
