/*
 * Wraps the native MQTT bindings of IotClient behind one shared instance. Its public calls only
 * copy their arguments and post them as messages to a single background HandlerThread, which runs
 * the native calls one at a time in posting order. The expected order is initClient, connect, then
 * subscribe, publish or unsubscribe, then disconnect and destroy. Any operation handled before a
 * client exists is logged and dropped, and publish is also dropped while not connected. Results
 * reach the caller only through the static listener: the connect outcome comes from the handler
 * thread, and received data or connection loss come from the native callback. The connected flag
 * is volatile because the callback and the handler thread write it and isConnected may read it
 * from any thread.
 */
package com.quavador.dca.iot.mqtt;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quavador.dca.iot.IotClient;
import com.google.gson.Gson;

/**
 * IOT MQTT client的对外接口，IOT APP只需要使用这个类的方法即可实现IOT设备接入IOT平台。
 * <p>
 * 此类为单例类，请调用{@link #getInstance()}方法获取实例。
 *
  */
public class IotMqttClient {
    private static final String TAG = "IotMqttClient";

    // Handler消息类型
    private static final int MSG_NEW = 1;
    private static final int MSG_CONNECT = 2;
    private static final int MSG_DISCONNECT = 3;
    private static final int MSG_SUBSCRIBE = 4;
    private static final int MSG_UNSUBSCRIBE = 5;
    private static final int MSG_PUBLISH = 6;
    private static final int MSG_DESTROY = 7;

    // native回调事件类型
    private static final int EVENT_SUBSCRIBE_DATA = 101;
    /**
     * These two are the only native event codes acted on; the callback logs any other code and
     * returns 0.
     */
    private static final int EVENT_CONNECTION_LOST = 102;

    /**
     * handlerThread is static. It is created by the first constructor only and is never quit. After
     * destroy(), a new instance reuses the same thread and queue with a handler of its own, so
     * messages left over from the old instance run, on the old instance, before the new instance's
     * messages.
     */
    private volatile static IotMqttClient instance = null;
    private static HandlerThread handlerThread;
    /**
     * Replaced by every constructor call and bound to the instance that built it, so after
     * destroy() and a new getInstance(), calls on the old instance also post to the new instance's
     * handler.
     */
    private static IotMqttHandler handler;
    /**
     * Static and shared across instances; destroy() clears it right away, before the queued delete
     * runs, so connect results or callbacks handled in between find no listener.
     */
    private static volatile IotClientListener listener;

    /**
     * Native handle from iot_mqtt_client_new, meaningful only while initialized is true; it is
     * read and written only on the handler thread.
     */
    private long clientHandle;
    /**
     * Set by newClient and cleared by deleteClient, both on the handler thread; every queued
     * operation checks it before touching clientHandle.
     */
    private boolean initialized = false;
    /**
     * Set only when a native connect returns 0; cleared by a successful disconnect, by delete and
     * by the connection-lost event.
     */
    private volatile boolean connected = false;

    /**
     * 构造器
     */
    private IotMqttClient() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("examplecorp-iot-mqtt");
            handlerThread.start();
        }
        // getLooper() blocks until the started thread has prepared its looper, so the handler is
        // bound to the background thread before anything is posted.
        handler = new IotMqttHandler(handlerThread.getLooper());
    }

    /**
     * Mqtt消息回调
     */
    private class IotClientCallbackImpl implements IotClient.IotClientCallback {
        @Override
        public int callback(int event, String msg, byte[] data, int length) {
            Log.i(TAG, "callback event :  " + event + " msg : " + msg);
            // A data event parses the JSON msg into an IotMessage and hands it to the listener
            // with the raw bytes; with no listener the data is dropped. A connection-lost event
            // clears connected even when no listener is set.
            if (event == EVENT_SUBSCRIBE_DATA) {
                //收到消息
                if (listener != null) {
                    Gson gson = new Gson();
                    IotMessage message = gson.fromJson(msg, IotMessage.class);
                    listener.onReceiveMsg(message, data, length);
                    return 0;
                }
            } else if (event == EVENT_CONNECTION_LOST) {
                //连接断开
                connected = false;
                if (listener != null) {
                    listener.onConnectionLost();
                }
            }
            // Every path returns 0, matching the value the callback interface documents.
            return 0;
        }
    }


    /**
     * IotMqttClient的消息Handler
     * 在单独子线程中执行对应的操作。
     */
    private class IotMqttHandler extends Handler {

        public IotMqttHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case casts msg.obj to the type its public method posted, so the what values and
            // object types must stay paired.
            switch (msg.what) {
                case MSG_NEW: {
                    Log.d(TAG, "handleMessage : MSG_NEW ");
                    newClient((IotConfig) msg.obj);
                    break;
                }
                case MSG_CONNECT: {
                    Log.d(TAG, "handleMessage : MSG_CONNECT ");
                    // The outcome goes only to a listener present when this message is handled;
                    // failure is also reported when no client was created yet.
                    if (connectClient((IotConnectConfig) msg.obj)) {
                        if (listener != null) {
                            listener.onConnectSuccess();
                        }
                    } else {
                        if (listener != null) {
                            listener.onConnectFailure();
                        }
                    }
                    break;
                }
                case MSG_DISCONNECT: {
                    Log.d(TAG, "handleMessage : MSG_DISCONNECT");
                    // The boolean results of disconnect, subscribe, unsubscribe and publish are
                    // not passed on; they appear only in the log.
                    disconnectClient();
                    break;
                }
                case MSG_SUBSCRIBE: {
                    Log.d(TAG, "handleMessage : MSG_SUBSCRIBE");
                    subscribeTopic((IotMessage) msg.obj);
                    break;
                }
                case MSG_UNSUBSCRIBE: {
                    Log.d(TAG, "handleMessage : MSG_UNSUBSCRIBE");
                    unsubscribeTopic((IotMessage) msg.obj);
                    break;
                }
                case MSG_PUBLISH: {
                    Log.d(TAG, "handleMessage : MSG_PUBLISH");
                    Bundle bundle = (Bundle) msg.obj;
                    byte[] data = bundle.getByteArray("data");
                    // The keys "data" and "IotMessage" must match those used in publish(); if
                    // cloning failed there, the entry is absent and iotMessage is null.
                    IotMessage iotMessage = (IotMessage) bundle.getSerializable("IotMessage");
                    publishMessage(iotMessage, data);
                    break;
                }
                case MSG_DESTROY: {
                    Log.d(TAG, "handleMessage : MSG_DESTROY");
                    deleteClient();
                    break;
                }
            }
        }
    }

    /**
     * 在子线程创建iot mqtt client
     */
    private void newClient(IotConfig cfg) {
        // A second initClient before destroy is ignored, so the config of the first one stays in
        // effect.
        if (initialized) {
            Log.d(TAG, "already newed");
            return;
        }
        Gson gson = new Gson();
        String cfgStr = gson.toJson(cfg);
        Log.i(TAG, "iotClientNew before cfg : " + cfgStr);
        // Each created client gets its own callback object, which reads the shared listener and
        // writes this instance's connected flag.
        clientHandle = IotClient.iot_mqtt_client_new(cfgStr, new IotClientCallbackImpl());
        Log.i(TAG, "iotClientNew end " + clientHandle);
        initialized = true;
    }

    /**
     * 在子线程连接iot mqtt client
     */
    private boolean connectClient(IotConnectConfig cfg) {
        if (!initialized) {
            Log.e(TAG, "not init ,please init first");
            return false;
        }
        Gson gson = new Gson();
        String cfgStr = gson.toJson(cfg);
        // The config holds the user name and password, so only the address is logged.
        Log.i(TAG, "iot_mqtt_client_connect before address : " + cfg.getAddress());
        int ret = IotClient.iot_mqtt_client_connect(clientHandle, cfgStr);
        Log.i(TAG, "iot_mqtt_client_connect return : " + ret);
        // Only a return of 0 counts as success; any other code leaves connected as it was and
        // makes the handler report failure.
        if (ret == 0)
            connected = true;

        return ret == 0;
    }

    /**
     * 在子线程中订阅话题
     */
    private boolean subscribeTopic(IotMessage msg) {
        // Subscribing checks only initialized, not connected, so the native result decides what
        // happens when offline.
        if (!initialized) {
            Log.e(TAG, "not init ,please init first");
            return false;
        }
        Log.i(TAG, "iot_mqtt_client_subscribe before");
        Gson gson = new Gson();
        String iotMsg = gson.toJson(msg);
        int ret = IotClient.iot_mqtt_client_subscribe(clientHandle, iotMsg);
        Log.i(TAG, "iot_mqtt_client_subscribe return : " + ret);
        return ret == 0;
    }

    /**
     * 在子线程中根据{@link IotMessage}发送消息
     */
    private boolean publishMessage(IotMessage msg, byte[] data) {
        if (!initialized) {
            Log.e(TAG, "not init ,please init first");
            return false;
        }

        // Because messages run in order, a publish posted after connect sees that connect's
        // outcome; after a failed connect or a connection loss it is dropped.
        if (!connected) {
            Log.e(TAG, "not connected, ignore _publish_");
            return false;
        }
        Gson gson = new Gson();
        String iotMsg = gson.toJson(msg);
        Log.i(TAG, "iot_mqtt_client_publish before msg : " + iotMsg);
        // data comes from the copy made in publish(), so its length is the length of the caller's
        // array at the time of the call, e.g. 3 for a 3-byte payload.
        int ret = IotClient.iot_mqtt_client_publish(clientHandle, iotMsg, data, data.length);
        Log.i(TAG, "iot_mqtt_client_publish return : " + ret);
        return ret == 0;
    }

    /**
     * 子线程中断开连接
     *
     * @return true for disconnect succeeded, false for failed
     */
    private boolean disconnectClient() {
        if (!initialized) {
            Log.e(TAG, "not init ,please init first");
            return false;
        }
        // With no connection there is nothing to close, so it reports success without a native
        // call; a nonzero native result leaves connected true.
        if (connected) {
            Log.i(TAG, "iot_mqtt_client_disconnect before");
            int ret = IotClient.iot_mqtt_client_disconnect(clientHandle);
            Log.i(TAG, "iot_mqtt_client_disconnect return : " + ret);
            if (ret == 0)
                connected = false;

            return ret == 0;
        }
        return true;
    }

    /**
     * 在子线程反订阅话题
     */
    private boolean unsubscribeTopic(IotMessage msg) {
        if (!initialized) {
            Log.e(TAG, "not init ,please init first");
            return false;
        }
        Log.i(TAG, "iot_mqtt_client_unsubscribe before");
        Gson gson = new Gson();
        String iotMsg = gson.toJson(msg);
        // Like subscribe, this does not check connected.
        int ret = IotClient.iot_mqtt_client_unsubscribe(clientHandle, iotMsg);
        Log.i(TAG, "iot_mqtt_client_unsubscribe return : " + ret);

        return ret == 0;
    }

    /**
     * 在子线程中销毁iot mqtt client对象
     */
    private void deleteClient() {
        if (!initialized) {
            Log.e(TAG, "not init ,please init first");
            return;
        }
        Log.i(TAG, "iot_mqtt_client_delete before");
        // Runs only after every operation queued before destroy(), since all of them share one
        // queue.
        IotClient.iot_mqtt_client_delete(clientHandle);
        // The handle is cleared so that a later MSG_NEW creates a fresh client, which starts
        // unconnected.
        clientHandle = 0;
        initialized = false;
        connected = false;
        Log.i(TAG, "iot_mqtt_client_delete return");
    }

    /**
     * 获取IotMqttClient实例对象
     *
     * @return IotMqttClient实例
     */
    public static IotMqttClient getInstance() {
        // Double-checked locking on the IotClient class object; instance is volatile, so other
        // threads see a fully constructed object.
        if (instance == null) {
            synchronized (IotClient.class) {
                if (instance == null) {
                    instance = new IotMqttClient();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化mqtt client
     *
     * @param cfg {@link IotConfig}
     */
    public void initClient(IotConfig cfg) {
        Log.d(TAG, "initClient");
        try {
            // Posting a copy means later changes to the caller's config don't affect the queued
            // create; if copying fails, only the stack trace is printed and nothing is posted.
            sendMessage(MSG_NEW, cfg.copy());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 连接mqtt
     *
     * @param cfg {@link IotConnectConfig}
     */
    public void connect(IotConnectConfig cfg) {
        Log.d(TAG, "connect");
        try {
            // IotConnectConfig.clone() also copies the will message, so the queued config shares
            // no object with the caller's.
            sendMessage(MSG_CONNECT, cfg.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

    }

    /**
     * 订阅话题
     *
     * @param msg {@link IotMessage}
     */
    public void subscribe(IotMessage msg) {
        Log.d(TAG, "subscribe");
        try {
            // A null msg throws NullPointerException here, on the caller's thread, before anything
            // is queued.
            sendMessage(MSG_SUBSCRIBE, msg.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送信息
     *
     * @param msg         {@link IotMessage}
     * @param messageData 消息数据
     */
    public void publish(IotMessage msg, byte[] messageData) {
        Log.d(TAG, "publish");
        // The payload is copied so the caller may reuse its array once publish returns; a null
        // messageData throws NullPointerException here.
        byte[] data = new byte[messageData.length];
        System.arraycopy(messageData, 0, data, 0, messageData.length);
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        try {
            // If cloning fails, the Bundle is still posted without an IotMessage entry.
            bundle.putSerializable("IotMessage", msg.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        sendMessage(MSG_PUBLISH, bundle);
    }

    /**
     * 反订阅话题
     *
     * @param msg {@link IotMessage}
     */
    public void unsubscribe(IotMessage msg) {
        Log.d(TAG, "unsubscribe");
        try {
            sendMessage(MSG_UNSUBSCRIBE, msg.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        Log.d(TAG, "disconnect");
        // No argument is needed; the handler acts on this instance's single client handle.
        sendMessage(MSG_DISCONNECT, null);
    }

    /**
     * 销毁iot mqtt client对象
     * 不再使用的时候需要销毁
     */
    public void destroy() {
        Log.d(TAG, "destroy");
        // Only the native delete is queued; listener and instance are cleared at once on the
        // calling thread. The delete, and anything queued before it, then run later on this old
        // instance, while getInstance may already return a new one.
        sendMessage(MSG_DESTROY, null);
        listener = null;
        instance = null;
    }

    /**
     * 用MessageHandler发送消息
     *
     * @param what Message消息的what
     * @param obj  Message消息的obj
     */
    private void sendMessage(int what, Object obj) {
        if (handler != null) {
            // Message.obtain takes a Message from the pool, and sendToTarget appends it to the
            // queue of the shared handler.
            Message.obtain(handler, what, obj).sendToTarget();
        }
    }

    /**
     * 设置mqtt事件监听器
     *
     * @param listener {@link IotClientListener}
     */
    public void setListener(IotClientListener listener) {
        // Assigns the static field, so the listener also receives callbacks from an old instance
        // still draining its queue.
        IotMqttClient.listener = listener;
    }

    /**
     * 客户是否连接到mqtt服务器
     *
     * @return true 连接了mqtt服务器 false 没有连接mqtt服务器
     */
    public boolean isConnected() {
        // Shows only the state already set by the handler thread or the native callback; connect
        // or disconnect messages not yet handled are not reflected.
        return connected;
    }

}
