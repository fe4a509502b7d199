package com.quavador.dca.iot;

import android.util.Log;

/**
 * iot client native bindings
 *
 */
public class IotClient {
    /**
     * Every method here is a static native call into libiot. Configs and messages are passed as
     * JSON strings built by Gson from IotConfig, IotConnectConfig and IotMessage. A long returned
     * by iot_mqtt_client_new or iot_shadow_new is the handle that every later call for that client
     * or shadow takes, and it is released by the matching iot_mqtt_client_delete or
     * iot_shadow_delete. A shadow must be connected before sub-devices are registered. Results
     * from these calls are int codes, and IotMqttClient treats 0 as success. Callbacks arrive
     * through IotClientCallback, whose implementation returns 0.
     */
    private static final String TAG = "IotClient";

    static {
        // This block runs once, when the class is first used. If the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError, class initialisation fails, and every
        // later use of IotClient fails with it.
        Log.d(TAG, "before load iot library");
        // The search path is logged before the load so that a failed load can be matched to the
        // directories that were searched.
        Log.d(TAG, "library path = " + System.getProperty("java.library.path"));
        System.loadLibrary("iot");
        Log.d(TAG, "after load iot library");
    }


    /**
     * The {@code IotClientCallback} interface
     */
    public interface IotClientCallback {
        /**
         * @param event 事件类型
         * @param msg 事件相关消息，json格式的 {@link com.quavador.dca.iot.mqtt.IotMessage}类型
         * @param data 数据
         * @param length 数据长度
         * @return 返回0
         */
        int callback(int event, String msg, byte[] data, int length);
    }

    /**
     * open MQTT communication log
     */
    public static native void iot_open_log();

    /**
     * closes communication logs of MQTT
     */
    public static native void iot_close_log();

    /**
     * get version
     */
    public static native String iot_get_version();

    /**
     * get deviceID
     *
     * @param deviceID
     */
    public static native String iot_generate_devId(String deviceID);

    /**
     * Create an IOT MQTT client
     *
     * @param cfg      IOT MQTT client configuration data，in json format {@link com.quavador.dca.iot.mqtt.IotConfig}
     * @param callback callback event
     * @return MQTT client handle
     */
    public static native long iot_mqtt_client_new(String cfg, IotClientCallback callback);


    /**
     * Connect MQTT server
     *
     * @param clientHandler iot_mqtt_client_new generate handle
     * @param cfg           MQTT configuration data，Json-formatted {@link com.quavador.dca.iot.mqtt.IotConnectConfig}
     * @return connect result
     */
    public static native int iot_mqtt_client_connect(long clientHandler, String cfg);


    /**
     * Subscribe to MQTT
     *
     * @param clientHandler iot_mqtt_client_new generate the handle
     * @param msg           The subscription message, in json format, of the type {@link com.quavador.dca.iot.mqtt.IotMessage}
     * @return the result of the subscription
     */
    public static native int iot_mqtt_client_subscribe(long clientHandler, String msg);


    /**
     * The message was published to the MQTT server
     *
     * @param clientHandler iot_mqtt_client_new generate handle
     * @param msg           Published message, in JSON format {@link com.quavador.dca.iot.mqtt.IotMessage}
     * @param data          The message-body attached to this news
     * @param length        The length of the attached message provided by the data
     */
    public static native int iot_mqtt_client_publish(long clientHandler, String msg, byte[] data, int length);


    /**
     * Cancel subscriptions from MQTT servers
     *
     * @param clientHandler iot_mqtt_client_new generate handle
     * @param msg           Subscribe to the MQTT server for messages, in json format{@link com.quavador.dca.iot.mqtt.IotMessage}
     * @return IOT_ERR_SUCCESS on success otherwize an error code
     */
    public static native int iot_mqtt_client_unsubscribe(long clientHandler, String msg);


    /**
     * Unplugged from MQTT servers
     *
     * @param clientHandler iot_mqtt_client_new generate handle
     * @return IOT_ERR_SUCCESS on success otherwize an error code
     */
    public static native int iot_mqtt_client_disconnect(long clientHandler);

    /**
     * delete MQTT client object
     *
     * @param clientHandler
     */
    public static native void iot_mqtt_client_delete(long clientHandler);



    /**
     * 生成一个IOT影子设备。
     *
     * @param cfg IOT影子生成参数{@link com.quavador.dca.iot.mqtt.IotConfig}对象的序列化字符串
     * @param cb  回调函数，返回连接的状态事件。
     * @return 影子句柄
     */
    public static native long iot_shadow_new(String cfg, IotClientCallback cb);


    /**
     * Connection IOT shadow, a subregister device should be called after the connection.
     *
     * @param shadowHandler iot_shadow_new 返回的句柄
     * @param cfg           IOT MQTT client connect parameters，object serialized string {@link com.quavador.dca.iot.mqtt.IotConnectConfig} object
     */
    public static native int iot_shadow_connect(long shadowHandler, String cfg);


    /**
     * destroy iot_shadow_device 与iot_shadow_new函数对应
     *
     * @param shadowHandler
     */
    public static native void iot_shadow_delete(long shadowHandler);


    /**
     * Disconnect from iotshadow
     *
     * @param shadowHandler
     */
    public static native int iot_shadow_disconnect(long shadowHandler);

    /**
     * IOT 影子注册子设备。
     *
     * @param shadowHandler iot_shadow_new 返回句柄
     * @param devId         子设备
     * @return 注册结果
     */
    public static native int iot_shadow_device_register(long shadowHandler, String devId);

    /**
     * IOT影子移除子设备
     *
     * @param shadowHandler iot_shadow_new 返回句柄
     * @param devId         子设备
     * @return 注销结果
     */
    public static native int iot_shadow_device_unregister(long shadowHandler, String devId);


    /**
     * IOT影子异步获取影子设备。
     *
     * @param shadowHandler  iot_shadow_new 返回句柄
     * @param getIotShadowCfg IOT影子get参数, 序列化字符串
     * @return 获取结果
     */
    public static native int iot_shadow_get_async(long shadowHandler, String getIotShadowCfg);

    /**
     * IOT影子异步更新影子设备。
     *
     * @param shadowHandler     iot_shadow_new 返回句柄
     * @param updateIotShadowCfg IOT影子更新参数, 序列化字符串
     * @return 更新结果
     */
    public static native int iot_shadow_update_async(long shadowHandler, String updateIotShadowCfg, String devId);

    /**
     * IOT影子异步删除影子设备
     *
     * @param shadowHandler  iot_shadow_new 返回句柄
     * @param deleteIotShadowCfg IOT影子删除参数, 序列化字符串
     * @return 删除结果
     */
    public static native int iot_shadow_remove_async(long shadowHandler, String deleteIotShadowCfg);


}
