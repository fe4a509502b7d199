/*
 * Describes a topic, QoS and message id, which Gson writes as "topic", "qos" and "message_id". It
 * is Serializable so IotMqttClient can carry it in a Bundle, and clone() gives a shallow copy.
 */
package com.quavador.dca.iot.mqtt;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 订阅IOT服务时的消息
 *
  */
public class IotMessage implements Serializable, Cloneable {
    @SerializedName("topic")
    private String topic;
    @SerializedName("qos")
    private int qos = 0;
    @SerializedName("message_id")
    private int messageId = 0;

    @Override
    public IotMessage clone() throws CloneNotSupportedException {
        return (IotMessage) super.clone();
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
