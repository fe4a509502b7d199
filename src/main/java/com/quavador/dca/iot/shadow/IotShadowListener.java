package com.quavador.dca.iot.shadow;

/**
 * Called from the shadow thread for connect results, and from the native callback for messages and
 * connection loss.
 */
public interface IotShadowListener {


    /**
     * Device shadow connection success
     */
    void onConnectSuccess();

    /**
     * Device shadow connection failed
     */
    void onConnectFailure();

    /**
     * Device shadow connection lost
     */
    void onConnectionLost();

    /**
     * Device shadow message response callback
     *
     * @param topic   topic
     * @param message response message
     */
    void onReceiveMsg(String topic, String message);
}
