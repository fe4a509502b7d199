/*
 * Wraps a native device-shadow client in a singleton that sends every operation through one
 * background HandlerThread. Public methods copy their arguments and post a message. ShadowHandler
 * then runs the matching private method on that thread, which checks the initialized and connected
 * flags before calling IotClient with a Gson-serialized config. The order of calls matters:
 * initShadow creates the native handle, connect logs in, and only after that do query, update,
 * register and unregister reach native code. Incoming data and connection loss come through a
 * native callback, which filters replies and forwards them to a shared static listener.
 */
package com.quavador.dca.iot.shadow;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.dca.iot.IotClient;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class IotShadowClient {
    private static final String TAG = "IotShadowClient";

    /**
     * Static, so a listener set on one instance stays in force for any later instance until
     * destroy() clears it. It is volatile because the caller's thread writes it while the handler
     * thread and the native callback read it.
     */
    private static volatile IotShadowListener listener;

    /**
     * Native shadow handle from iot_shadow_new; 0 means creation failed or the shadow was deleted,
     * and every later native call passes it back.
     */
    private long handle;
    /**
     * True only while handle is non-zero; every handler-side operation except createShadow refuses
     * to run without it.
     */
    private boolean initialized = false;
    /**
     * Device ID kept from the last successful createShadow; the callback drops get and update
     * replies whose clientToken differs from it.
     */
    private String deviceId = "";

    /**
     * Set by a successful connect and cleared by disconnect, delete or event 304; volatile because
     * isConnected() reads it from any thread.
     */
    private volatile boolean connected = false;

    /**
     * Message codes posted by the public methods; each one selects a single case in
     * ShadowHandler.handleMessage.
     */
    private static final int MSG_NEW = 1;//创建
    private static final int MSG_CONNECT = 2;//登录
    private static final int MSG_DISCONNECT = 3;//登出
    private static final int MSG_REGISTER = 4;//注册
    private static final int MSG_QUERY = 5;//查询
    private static final int MSG_UPDATE = 6;//更新
    private static final int MSG_DESTROY = 7;//销毁
    private static final int MSG_UNREGISTER = 8;//取消注册

    /**
     * Volatile so that the double-checked creation in getInstance() publishes a fully built
     * instance.
     */
    private static volatile IotShadowClient instance;

    /**
     * Static and shared by all instances, so a single thread serializes every native call.
     */
    private static HandlerThread handlerThread;
    private static ShadowHandler shadowHandler;

    /**
     * The thread is static and created only once. An instance made after destroy() reuses it
     * instead of starting a second thread, with a handler of its own.
     */
    private IotShadowClient() {

        if (handlerThread == null) {
            handlerThread = new HandlerThread("quavador-iot-shadow");
            handlerThread.start();
        }
        // shadowHandler is static, so each new instance replaces it, and sendMessage on any
        // instance then posts to the newest handler.
        shadowHandler = new ShadowHandler(handlerThread.getLooper());
    }

    private void sendMessage(int what, Object obj) {
        // If no handler exists, the message is dropped silently.
        if (shadowHandler != null) {
            Message.obtain(shadowHandler, what, obj).sendToTarget();
        }
    }

    private boolean createShadow(IotShadowConfig config) {
        // A second MSG_NEW while a shadow exists does nothing and still returns true; deviceId is
        // taken from the new config only when a shadow is actually created.
        if (!initialized) {
            deviceId = config.getDeviceId();

            Gson gson = new Gson();
            // Gson writes the annotated keys, for example {"devId":"abc","devType":1}.
            String cfg = gson.toJson(config);
            Log.i(TAG, "iot_shadow_new before cfg : " + cfg);
            // A fresh callback object is registered with each native shadow.
            handle = IotClient.iot_shadow_new(cfg, new IotClientCallbackImpl());
            Log.i(TAG, "iot_shadow_new end " + handle);
            // Example: a native return of 0 leaves initialized false, so later connect or query
            // calls log "not init" and return false.
            initialized = handle != 0;
        } else {
            Log.d(TAG, "already newed");
        }
        return initialized;
    }

    /**
     * Receives native events; only two event codes are acted on, and every event returns 0.
     */
    private class IotClientCallbackImpl implements IotClient.IotClientCallback {

        @Override
        public int callback(int event, String str, byte[] msg, int msgLen) {
            Log.i(TAG, "callback event :  " + event + " str : " + str);
            switch (event) {

                case 301: //订阅数据应答
                    if (null != listener) {
                        // Only the first msgLen bytes are copied, so extra bytes in a longer
                        // native buffer never enter the payload.
                        byte[] data = new byte[msgLen];
                        System.arraycopy(msg, 0, data, 0, msgLen);
                        String payload = "";
                        try {
                            payload = new String(data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, "onReceiveMsg str :  " + str + " msg : " + payload);

                        String topic = "";
                        try {
                            // str is parsed as JSON to get the topic; if it is not JSON the topic
                            // stays empty, and the message then takes the non-reply branch below.
                            JSONObject jsonObject = new JSONObject(str);
                            topic = jsonObject.optString("topic", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        try {
                            // A payload that is not a JSON object throws here and is dropped
                            // without reaching the listener.
                            JSONObject jsonMsg = new JSONObject(payload);
                            String token = jsonMsg.optString("clientToken");

                            // Replies to get and update requests are delivered only when their
                            // clientToken equals deviceId. With deviceId "d1", a reply that
                            // carries "d2" or no token is ignored, while messages on other topics
                            // are delivered.
                            if (topic.endsWith("/update/response") || topic.endsWith("/get/response")) {
                                if (TextUtils.isEmpty(token) || !token.equals(deviceId)) {
                                    Log.i(TAG, "client token is different, ignore this response");
                                    return 0;
                                }

                                // listener is volatile and destroy() can clear it from another
                                // thread, so it is checked again before use.
                                if (null == listener) {
                                    return 0;
                                }

                                listener.onReceiveMsg(topic, payload);
                            } else {
                                if (null != listener) {
                                    listener.onReceiveMsg(topic, payload) ;
                                } else {
                                    Log.e(TAG, "listener is null") ;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "listener is null");
                    }
                    break;
                case 304:
                    Log.i(TAG, "onReceiveMsg onConnectionLost");
                    // Clearing connected makes later query, update and register requests return
                    // false until a connect succeeds again.
                    connected = false;
                    if (null != listener) {
                        listener.onConnectionLost();
                    } else {
                        Log.e(TAG, "listener is null ");
                    }
                    break;
                default:
                    break;
            }
            return 0;
        }
    }


    /**
     * Returns true only for a native result of 0, which also marks the client connected. It does
     * not check connected first, so a repeated connect still reaches native code.
     */
    private boolean connectShadow(ShadowConnectConfig config) {
        if (!initialized) {
            Log.e(TAG, "not init ,please init first");
            return false;
        }

        Gson gson = new Gson();
        String cfg = gson.toJson(config);
        // The config holds the user name and password, so only the address is logged.
        Log.i(TAG, handle + " iot_shadow_connect before address : " + config.getAddress());
        int ret = IotClient.iot_shadow_connect(handle, cfg);
        Log.i(TAG, handle + " iot_shadow_connect return : " + ret);

        if (ret == 0) {
            connected = true;
        }
        return ret == 0;
    }


    /**
     * Starts an asynchronous get. True means only that the native call returned 0, and
     * ShadowHandler discards the result.
     */
    private boolean getShadow(ShadowMessageConfig config) {
        if (!initialized) {
            Log.e(TAG, "not init ,please init first");
            return false;
        }

        if (!connected) {
            Log.e(TAG, "not connected, ignore queryShadow");
            return false;
        }

        Gson gson = new Gson();
        String cfg = gson.toJson(config);

        Log.i(TAG, handle + " iot_shadow_get_async before cfg : " + cfg);
        int ret = IotClient.iot_shadow_get_async(handle, cfg);

        Log.i(TAG, handle + " iot_shadow_get_async end return  : " + ret);
        return ret == 0;
    }

    /**
     * Sends the message's JSON text along with the serialized config; without both a shadow and a
     * live connection it returns false and skips native code.
     */
    private boolean sendShadowUpdate(ShadowMessageConfig config, ShadowMessage message) {
        if (!initialized) {
            Log.e(TAG, "not init ,please init first");
            return false;
        }

        if (!connected) {
            Log.e(TAG, "not connected, ignore updateShadow");
            return false;
        }

        Gson gson = new Gson();
        String cfg = gson.toJson(config);

        String msg = message.getJsonObject().toString();
        Log.i(TAG, handle + " iot_shadow_update_async before cfg : " + cfg + " message : " + msg);

        int ret = IotClient.iot_shadow_update_async(handle, cfg, msg);

        Log.i(TAG, handle + " iot_shadow_update_async end return  : " + ret);

        return ret == 0;
    }

    /**
     * Returns true without a native call when already disconnected. On a non-zero native result
     * connected stays true, so a later disconnect calls native code again.
     */
    private boolean disconnectShadow() {
        if (!initialized) {
            Log.e(TAG, "not init ,please init first");
            return false;
        }

        if (connected) {
            Log.i(TAG, handle + " iot_shadow_disconnect before");
            int ret = IotClient.iot_shadow_disconnect(handle);
            Log.i(TAG, handle + " iot_shadow_disconnect return : " + ret);

            if (ret == 0) {
                connected = false;
            }
            return ret == 0;
        }

        return true;

    }

    /**
     * Needs the same shadow and connection as registerDevice; the config goes out as JSON under
     * the keys devId, devType and message_id.
     */
    private boolean unregisterDevice(RegisterConfig config) {
        if (!initialized) {
            Log.e(TAG, "not init ,please init first");
            return false;
        }

        if (!connected) {
            Log.e(TAG, "not connected, ignore register");
            return false;
        }

        Gson gson = new Gson();
        String cfg = gson.toJson(config);

        Log.i(TAG, handle + " iot_shadow_device_unregister before cfg : " + cfg);
        int ret = IotClient.iot_shadow_device_unregister(handle, cfg);
        Log.i(TAG, handle + " iot_shadow_device_unregister end return  : " + ret);
        return ret == 0;
    }

    /**
     * Needs a shadow and a connection; the result is logged, but ShadowHandler ignores it.
     */
    private boolean registerDevice(RegisterConfig config) {
        if (!initialized) {
            Log.e(TAG, "not init ,please init first");
            return false;
        }

        if (!connected) {
            Log.e(TAG, "not connected, ignore register");
            return false;
        }

        Gson gson = new Gson();
        String cfg = gson.toJson(config);

        Log.i(TAG, handle + " iot_shadow_device_register before cfg : " + cfg);
        int ret = IotClient.iot_shadow_device_register(handle, cfg);
        Log.i(TAG, handle + " iot_shadow_device_register end return  : " + ret);
        return ret == 0;
    }

    /**
     * Runs for MSG_DESTROY on the handler thread, after every message posted before destroy().
     */
    private void deleteShadow() {
        Log.i(TAG, handle + " iot_shadow_delete before");

        if (!initialized) {
            Log.e(TAG, "not init ,please init first");
            return;
        }

        // The native return value is ignored. Handle and flags are reset, so the next initShadow()
        // creates a fresh, unconnected shadow.
        IotClient.iot_shadow_delete(handle);

        handle = 0;
        initialized = false;
        connected = false;
        Log.i(TAG, "iot_shadow_delete return");
    }


    /**
     * Creates the instance lazily with a double check. The lock object is the IotClient class, and
     * the second null check stops two racing callers from each building an instance.
     */
    public static IotShadowClient getInstance() {
        if (instance == null) {
            synchronized (IotClient.class) {
                if (instance == null) {
                    instance = new IotShadowClient();
                }
            }
        }
        return instance;
    }

    public void connect(ShadowConnectConfig config) {
        Log.d(TAG, "connect");
        try {
            // The config is cloned so that later changes by the caller do not alter the queued
            // request; if cloning fails, nothing is posted.
            sendMessage(MSG_CONNECT, config.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * MSG_DESTROY is queued behind earlier messages, but listener and instance are cleared at once
     * on the calling thread, so those earlier messages find no listener to report to. The next
     * getInstance() builds a new instance on the same thread.
     */
    public void destroy() {
        Log.e(TAG, "destroy");
        sendMessage(MSG_DESTROY, null);
        listener = null;
        Log.d(TAG, "clear listener");
        instance = null;
    }

    /**
     * Only posts the request; the result of disconnectShadow is never reported to the listener.
     */
    public void disconnect() {
        Log.d(TAG, "disconnect");
        sendMessage(MSG_DISCONNECT, null);
    }

    public void initShadow(IotShadowConfig config) {
        Log.d(TAG, "initShadow");
        try {
            sendMessage(MSG_NEW, config.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reflects the last connect or disconnect completed on the handler thread, not requests still
     * waiting in the queue.
     */
    public boolean isConnected() {
        return connected;
    }

    public void queryShadow(ShadowMessageConfig config) {
        Log.d(TAG, "queryShadow");
        try {
            sendMessage(MSG_QUERY, config.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * copy() returns a shallow clone, so later changes to the caller's object do not reach the
     * queued request.
     */
    public void register(RegisterConfig config) {
        Log.d(TAG, "register");
        try {
            sendMessage(MSG_REGISTER, config.copy());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect for every instance because listener is static. It may be called before or after
     * connect; events that arrive while it is null are only logged.
     */
    public void setListener(IotShadowListener listen) {
        Log.e(TAG, "setlistener : " + listen);
        listener = listen;
    }

    public void unregister(RegisterConfig config) {
        Log.d(TAG, "unregister");
        try {
            sendMessage(MSG_UNREGISTER, config.copy());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A Message carries one object, so both copies go into a Bundle under fixed keys that
     * MSG_UPDATE reads back. If a clone fails, its key is left out.
     */
    public void updateShadow(ShadowMessageConfig config, ShadowMessage message) {
        Log.d(TAG, "updateShadow");

        Bundle bundle = new Bundle();
        try {
            bundle.putSerializable("ShadowMessageConfig", config.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        try {
            bundle.putSerializable("ShadowMessage", message.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        sendMessage(MSG_UPDATE, bundle);
    }

    /**
     * Runs on the shared HandlerThread, so native calls happen one at a time in posting order;
     * this is why initShadow, connect and updateShadow can be called back to back.
     */
    private class ShadowHandler extends Handler {
        public ShadowHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_NEW: {
                    Log.d(TAG, "handleMessage : MSG_NEW ");
                    createShadow((IotShadowConfig) msg.obj);

                    break;
                }

                case MSG_CONNECT: {
                    Log.d(TAG, "handleMessage : MSG_CONNECT ");
                    // Connect is the only operation that reports its outcome to the listener; the
                    // others only log.
                    if (connectShadow((ShadowConnectConfig) msg.obj)) {
                        if (null != listener) {
                            listener.onConnectSuccess();
                        } else {
                            Log.e(TAG, "listener is null");
                        }
                    } else {
                        if (null != listener) {
                            listener.onConnectFailure();
                        } else {
                            Log.e(TAG, "listener is null ");
                        }
                    }

                    break;
                }
                case MSG_DISCONNECT: {
                    Log.d(TAG, "handleMessage : MSG_DISCONNECT ");
                    disconnectShadow();
                    break;
                }
                case MSG_REGISTER: {
                    Log.d(TAG, "handleMessage : MSG_REGISTER ");
                    registerDevice((RegisterConfig) msg.obj);
                    break;
                }
                case MSG_UNREGISTER: {
                    Log.d(TAG, "handleMessage : MSG_UNREGISTER ");
                    unregisterDevice((RegisterConfig) msg.obj);
                    break;
                }
                case MSG_DESTROY: {
                    Log.d(TAG, "handleMessage : MSG_DESTROY ");
                    deleteShadow();
                    break;
                }
                case MSG_QUERY: {
                    Log.d(TAG, "handleMessage : MSG_QUERY ");
                    getShadow((ShadowMessageConfig) msg.obj);
                    break;
                }
                case MSG_UPDATE: {
                    Log.d(TAG, "handleMessage : MSG_UPDATE ");
                    // The keys must match the ones used in updateShadow.
                    Bundle bundle = (Bundle) msg.obj;
                    ShadowMessageConfig config = (ShadowMessageConfig) bundle.getSerializable("ShadowMessageConfig");
                    ShadowMessage message = (ShadowMessage) bundle.getSerializable("ShadowMessage");
                    sendShadowUpdate(config, message);
                    break;
                }

                default:
                    break;

            }
        }
    }


}
