package com.quavador.dca.iot.mqtt;

/**
 * The {@code IotClientListener} represents iotClient event listener
 *
 */
public interface IotClientListener {
    /**
     * 连接成功
     */
    void onConnectSuccess();

    /**
     * 接收到消息
     *
     * @param message IotMessage对象
     * @param data    消息内容
     * @param length  消息长度
     */
    void onReceiveMsg(IotMessage message, byte[] data, int length);

    /**
     * 连接失败
     */
    void onConnectFailure();

    /**
     * 断开连接
     */
    void onConnectionLost();
}
