/*
 * Connects the phone to a device-control backend in two ways. REST calls over OkHttp bind, list
 * and unbind the user's devices, while an MQTT client and a shadow client carry live state for one
 * selected target device. A single shared instance is created lazily, and its constructor starts
 * any connection that is not already up. setTargetDeviceId must come before any MQTT publish,
 * shadow query or shadow update, because each of those returns early while the target id is empty.
 * Reported shadow state and operation feedback go to DeviceControl, and MQTT connection changes
 * reach the optional DcaStateListener.
 */
package quavador.com.deviceassist.dca;

import quavador.com.deviceassist.AssistApplication;
import quavador.com.deviceassist.bean.DcaResponse;
import quavador.com.deviceassist.bean.DeviceBean;
import quavador.com.deviceassist.bean.Result;
import quavador.com.deviceassist.util.CommonUtil;

import android.text.TextUtils;
import android.util.Log;

import com.quavador.dca.iot.DeviceType;
import com.quavador.dca.iot.mqtt.IotClientListener;
import com.quavador.dca.iot.mqtt.IotConfig;
import com.quavador.dca.iot.mqtt.IotConnectConfig;
import com.quavador.dca.iot.mqtt.IotMessage;
import com.quavador.dca.iot.mqtt.IotMqttClient;
import com.quavador.dca.iot.shadow.IotShadowClient;
import com.quavador.dca.iot.shadow.IotShadowConfig;
import com.quavador.dca.iot.shadow.IotShadowListener;
import com.quavador.dca.iot.shadow.RegisterConfig;
import com.quavador.dca.iot.shadow.ShadowConnectConfig;
import com.quavador.dca.iot.shadow.ShadowMessage;
import com.quavador.dca.iot.shadow.ShadowMessageConfig;
import com.quavador.dui.auth.AuthorizationManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DCAPhone {
    public static final String TAG = "AI-DCAPhone";
    /**
     * Token in the topic templates, replaced by the current target id when subscribing or
     * publishing.
     */
    public static final String DCA_TARGETID = "%targetId%";

    private String mDeviceId;
    private String mTargetDeviceId;

    private OkHttpClient mClient;
    private AuthorizationManager mAuthorManager;

    /**
     * One pending call is kept per request kind, so a new request of the same kind cancels the
     * previous one before it starts.
     */
    private Call mUpdateCall;
    private Call mQueryCall;
    private Call mDeleteCall;

    /**
     * Server address given to both the MQTT and the shadow connect configs.
     */
    private String mServerAddress = Constants.API_PREFIX;
    private DcaStateListener mDcaStateListener;
    private IotMqttClient mIotClient;
    private IotShadowClient mIotShadowClient;
    private static DCAPhone instance;

    /**
     * Each template holds DCA_TARGETID once. The fields are public and non-final, so changing them
     * changes later subscriptions and publishes.
     */
    public String DCA_OFFLINE = "dui/iot/device/%targetId%/exit";
    public String DCA_PHONE_DEVICENAME_REPLY = "{%targetId%}/phone/devicename_reply";
    public String DCA_REPLY_DIALOG_END = "{%targetId%}/dialog/end";

    /**
     * 获取实例
     */
    public static DCAPhone getInstance() {
        // Creates the instance on the first call, or again after release has cleared it. The
        // constructor also starts the connections.
        if (instance == null) {
            instance = new DCAPhone();
        }
        return instance;
    }

    public DCAPhone() {
        mDeviceId = CommonUtil.getDeviceUniqueID();
        // An empty target means no device is selected. MQTT publish, subscribe and the shadow
        // query and update calls return early until setTargetDeviceId sets one.
        mTargetDeviceId = "";
        mClient = new OkHttpClient();
        mAuthorManager = AuthorizationManager.getInstance(AssistApplication.getApplication());
        // init reads mAuthorManager for the shadow identity, so it must run after that field is
        // set.
        init();
    }

    /**
     * 初始化 iot，shadow 连接
     */
    public void init() {
        // Each client is a process-wide singleton. Only a client that is not connected is set up
        // again, and setting it up also installs this instance's listener on it.
        if (!IotMqttClient.getInstance().isConnected()) {
            initIot();
        }

        if (!IotShadowClient.getInstance().isConnected()) {
            initShadow();
        }
    }

    /**
     * Retries only the shadow connection. doShadowConnect does nothing if the shadow client is
     * already connected.
     */
    public void reconnect() {
        doShadowConnect();
    }

    /**
     * Subscribes the three target-specific topics, built from the current target id. Example:
     * target dev42 gives the offline topic dui/iot/device/dev42/exit.
     */
    private void subscribeTopic() {
        if (TextUtils.isEmpty(mTargetDeviceId)) {
            return;
        }
        // The templates stay as they are, so that the next target gets its own topics.
        IotMessage iotMessage1 = new IotMessage();
        iotMessage1.setTopic(DCA_OFFLINE.replace(DCA_TARGETID, mTargetDeviceId));
        mIotClient.subscribe(iotMessage1);

        IotMessage iotMessage2 = new IotMessage();
        iotMessage2.setTopic(DCA_PHONE_DEVICENAME_REPLY.replace(DCA_TARGETID, mTargetDeviceId));
        mIotClient.subscribe(iotMessage2);

        IotMessage iotMessage3 = new IotMessage();
        iotMessage3.setTopic(DCA_REPLY_DIALOG_END.replace(DCA_TARGETID, mTargetDeviceId));
        mIotClient.subscribe(iotMessage3);
    }

    /**
     * 设备绑定
     *
     * @param deviceBean   绑定设备
     * @param bindCallback 回调
     */
    public void bindDevice(final DeviceBean deviceBean, final BindCallback bindCallback) {
        // Only the latest bind reaches a result. OkHttp ends a cancelled call in onFailure, and
        // this callback then still reports a bind failure because it does not check isCanceled.
        if (mUpdateCall != null) {
            mUpdateCall.cancel();
        }
        long userId = mAuthorManager.getUserId();
        // userId is a long and becomes text by concatenation.
        String url = Constants.DEVICE_BIND_API.replace("%userId%", userId + "");
        url = url.replace("%productId%", deviceBean.getProductId());
        Log.d(TAG, "url : " + url);
        String token = mAuthorManager.getAccessToken();
        Gson gson = new Gson();
        // The whole DeviceBean is serialized by Gson as the JSON request body.
        String jsonStr = gson.toJson(deviceBean);
        Log.d(TAG, "jsonStr : " + jsonStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        String rmemAuth = mAuthorManager.getRmemAuth();

        // Both the access token and the Rmem-auth value are sent as headers.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Authorization",token)
                .addHeader("Rmem-auth", rmemAuth)
                .build();

        mUpdateCall = mClient.newCall(request);
        mUpdateCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.getMessage() + "");
                if (bindCallback != null) {
                    bindCallback.onFailure("设备绑定失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i(TAG, "onResponse " + response);
                // isSuccessful accepts any 2xx code, but only 200 goes on to parse the body. Any
                // other 2xx code is closed and reported as a failure.
                if (response.isSuccessful()) {
                    int code = response.code();
                    Log.d(TAG, "response.code()==" + code);
                    if (code == 200) {
                        Gson gson = new Gson();
                        // string() reads the whole body and closes it, so this path needs no
                        // explicit close.
                        String body = response.body().string();
                        Log.d(TAG, "body : " + body);
                        DcaResponse dcaResponse = gson.fromJson(body, DcaResponse.class);
                        Log.d(TAG, "errid : " + dcaResponse.getErrId());
                        // errId 0 means success. Any other value is a failure, even when the HTTP
                        // status is 200.
                        if (0 == dcaResponse.getErrId()) {
                            if (bindCallback != null) {
                                bindCallback.onSuccess("设备绑定成功", deviceBean);
                            }
                        } else if (bindCallback != null) {
                            bindCallback.onFailure("设备绑定失败");
                        }
                    } else {
                        response.close();
                        if (bindCallback != null) {
                            bindCallback.onFailure("设备绑定失败");
                        }
                    }
                } else {
                    response.close();
                    if (bindCallback != null) {
                        bindCallback.onFailure("设备绑定失败");
                    }
                }
            }
        });
    }

    /**
     * 查询设备列表
     *
     * @param queryCallback 回调
     */
    public void queryDevices(final QueryCallback queryCallback) {
        if (mQueryCall != null) {
            mQueryCall.cancel();
        }

        // A new OkHttpClient replaces the shared one before each query, and later bind and delete
        // calls use this new client too.
        mClient = new OkHttpClient();
        long userId = mAuthorManager.getUserId();

        String url = Constants.DEVICE_QUERY_API.replace("%userId%", userId + "");
        Log.d(TAG, "url : " + url);
        String token = mAuthorManager.getAccessToken();
        // Only the access token is sent; bind and delete also send Rmem-auth.
        Request request = new Request.Builder().url(url).addHeader("Authorization",token)
                .build();
        mQueryCall = mClient.newCall(request);
        mQueryCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.getMessage());
                // A call cancelled by a newer query is only logged and never reaches the callback.
                if (call.isCanceled()) {
                    Log.d(TAG, "user cancelled");
                } else if (queryCallback != null) {
                    queryCallback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i(TAG, "onResponse " + response);
                if (response.isSuccessful()) {
                    Log.d(TAG, "获取数据成功了");
                    int code = response.code();
                    Log.d(TAG, "response.code()==" + code);
                    if (code == 200) {
                        String body = response.body().string();
                        Log.d(TAG, "body : " + body);

                        Gson gson = new Gson();

                        DcaResponse dcaResponse = gson.fromJson(body, DcaResponse.class);
                        Log.d(TAG, "errid : " + dcaResponse.getErrId());
                        // errId -1 or 101102 produce the same "no bound devices" message as errId
                        // 0 with a missing result or device list.
                        if (-1 == dcaResponse.getErrId() || 101102 == dcaResponse.getErrId()) {
                            if (queryCallback != null) {
                                queryCallback.onFailure("您还没有绑定设备，请添加设备");
                            }
                        } else if (0 == dcaResponse.getErrId()) {
                            Result result = dcaResponse.getResult();
                            if (null != result && null != result.getDevices()) {
                                if (null != queryCallback) {
                                    queryCallback.onSuccess(result.getDevices());
                                }
                            } else if (null != queryCallback) {
                                queryCallback.onFailure("您还没有绑定设备，请添加设备");
                            }
                        } else if (queryCallback != null) {
                            queryCallback.onFailure("获取设备列表失败");
                        }
                    }
                } else {
                    response.close();
                    if (queryCallback != null) {
                        // response.message() is the HTTP reason phrase, and it is passed on as the
                        // failure text.
                        queryCallback.onFailure(response.message());
                    }
                }
            }
        });
    }

    /**
     * 解绑设备
     * <p>
     * verb:delete
     *
     * @param deviceBean   绑定设备
     * @param unbindCallback 解绑回调接口
     */
    public void deleteDevice(final DeviceBean deviceBean, final UnbindCallback unbindCallback) {
        if (mDeleteCall != null) {
            mDeleteCall.cancel();
        }
        long userId = mAuthorManager.getUserId();
        String url = Constants.DEVICE_DELETE_API.replace("%userId%", userId + "");
        // Product id and device name go into the path as given. Example: product p7 and device
        // lamp give .../products/p7/devices/lamp.
        url = url.replace("%productId%", deviceBean.getProductId()).replace("%deviceName%", deviceBean.getDeviceName());

        Log.d(TAG, "url : " + url);
        String token = mAuthorManager.getAccessToken();

        String rmemAuth = mAuthorManager.getRmemAuth();

        Request request = new Request.Builder()
                .url(url)
                .delete(new FormBody.Builder().build())
                .addHeader("Authorization",token)
                .addHeader("Rmem-auth", rmemAuth)
                .build();
        mDeleteCall = mClient.newCall(request);
        mDeleteCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.getMessage());
                if (call.isCanceled()) {
                    Log.d(TAG, "user cancelled");
                } else if (unbindCallback != null) {
                    unbindCallback.onFailure("解绑失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e(TAG, "onResponse " + response);
                if (response.isSuccessful()) {
                    Log.d(TAG, "获取数据成功了");
                    int code = response.code();
                    Log.d(TAG, "response.code()==" + code);
                    if (code == 200) {
                        String body = response.body().string();
                        Log.d(TAG, "body : " + body);

                        Gson gson = new Gson();

                        DcaResponse dcaResponse = gson.fromJson(body, DcaResponse.class);
                        Log.d(TAG, "errid : " + dcaResponse.getErrId());
                        // Same rule as bind: errId 0 is success and any other value reports
                        // "解绑失败".
                        if (0 == dcaResponse.getErrId()) {
                            if (unbindCallback != null) {
                                unbindCallback.onSuccess("解绑成功", deviceBean);
                            }
                        } else {
                            if (unbindCallback != null) {
                                unbindCallback.onFailure("解绑失败");
                            }
                        }
                    }
                } else {
                    response.close();
                    if (unbindCallback != null) {
                        unbindCallback.onFailure("解绑失败");
                    }
                }
            }
        });
    }

    /**
     * 选择控制终端，设置需要操控的设备id
     *
     * @param deviceId 操控的设备
     */
    public void setTargetDeviceId(String deviceId) {
        // The new target's topics are subscribed, but the previous target's topics are not
        // unsubscribed here.
        mTargetDeviceId = deviceId;
        // 注册 shadow 设备
        registerShadowDevice(deviceId);
        // subscribeTopic returns at once for an empty deviceId, but the shadow registration above
        // still runs with it.
        subscribeTopic();
    }

    /**
     * 获取当前SDK连接状态
     */
    public boolean getDCAState() {
        // Reports only the MQTT client's state, not the shadow client's.
        return mIotClient.isConnected();
    }

    /**
     * 注册状态监听
     */
    public void setStateListener(DcaStateListener dcaStateListener) {
        mDcaStateListener = dcaStateListener;
    }

    /**
     * 初始化mqtt
     */
    private void initIot() {
        mIotClient = IotMqttClient.getInstance();
        mIotClient.setListener(new IotClientListener() {
            @Override
            public void onConnectSuccess() {
                Log.d(TAG, "Iot Connect Success >>> " + mDeviceId);
                if (mDcaStateListener != null) {
                    mDcaStateListener.onStateChange(true);
                }
            }

            @Override
            public void onConnectFailure() {
                Log.d(TAG, "Iot Connect Fail");
                // The counter goes 0, 1, 2, with a reconnect each time. The fourth failure in a
                // row sees 3, resets the counter and gives up, so at most three retries follow the
                // first failure. The listener hears false only on failures that are retried.
                if (iotReConnectCount > 2) {
                    iotReConnectCount = 0;
                    Log.e(TAG, "Iot reconnect error 3 times");
                    return;
                }
                doIotConnect();
                iotReConnectCount ++;
                if (mDcaStateListener != null) {
                    mDcaStateListener.onStateChange(false);
                }
            }

            @Override
            public void onReceiveMsg(IotMessage iotMessage, byte[] data, int size) {
                Log.d(TAG, "size  : " + size);
                // Only the first size bytes are taken as the payload.
                byte[] retData = new byte[size];
                System.arraycopy(data, 0, retData, 0, size);
                // If decoding fails, the empty string is handed on.
                String dataStr = "";
                try {
                    dataStr = new String(retData, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // handleIotCommand only logs the topic and data.
                handleIotCommand(iotMessage.getTopic(), dataStr);
            }

            @Override
            public void onConnectionLost() {
                if (mDcaStateListener != null) {
                    mDcaStateListener.onStateChange(false);
                }
            }
        });
        IotConfig config = new IotConfig();
        // The MQTT client is identified by this phone's unique id, whereas the shadow client uses
        // the user id.
        config.setDeviceId(mDeviceId);
        mIotClient.initClient(config);
        doIotConnect();
    }

    private void handleIotCommand(String topic, String data) {
        Log.d(TAG, "topic : " + topic + " data : " + data);
    }

    /**
     * Counts MQTT connect failures in a row. It is reset only when the retries are used up, not on
     * a successful connect.
     */
    private int iotReConnectCount;
    /**
     * Public so callers can force an MQTT connect attempt. It does not check whether the client is
     * already connected.
     */
    public void doIotConnect() {
        IotConnectConfig config = new IotConnectConfig();
        config.setAddress(mServerAddress);
        mIotClient.connect(config);
    }

    /**
     * Always publishes the payload "none", because empty data is replaced before sending.
     */
    public void iotMessagePublish(String topic) {
        iotMessagePublish(topic, "");
    }

    /**
     * Fills the target into the topic and sends the data as UTF-8. Example: topic
     * dui/iot/device/%targetId%/exit with target dev42 and empty data publishes "none" to
     * dui/iot/device/dev42/exit.
     */
    private void iotMessagePublish(String topic, String data) {
        if (TextUtils.isEmpty(mTargetDeviceId)) {
            return;
        }
        if (!mIotClient.isConnected()) {
            Log.d(TAG, "IotClient is disconnected");
            return;
        }
        if (TextUtils.isEmpty(data)) {
            data = "none";
        }
        String realTopic = topic.replace(DCA_TARGETID, mTargetDeviceId);
        IotMessage iotMessage = new IotMessage();
        iotMessage.setTopic(realTopic);
        try {
            mIotClient.publish(iotMessage, data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shadow retry counter. It reconnects at 0 and 1, then gives up and resets at 2, so at most
     * two retries follow the first failure, one fewer than for MQTT.
     */
    private int shadowReConnectCount = 0;
    /**
     * Routes shadow traffic by topic suffix: shadow documents feed state updates, and everything
     * else is read as feedback on an operation.
     */
    class MyIotShadowListener implements IotShadowListener {

        @Override
        public void onConnectSuccess() {
            Log.d(TAG, "Shadow connect success >>> " + mDeviceId);
        }

        @Override
        public void onConnectFailure() {
            Log.e(TAG, "Shadow connect failure");
            if (shadowReConnectCount >= 2) {
                shadowReConnectCount = 0;
                Log.e(TAG, "Shadow reconnect error 3 times");
                return;
            }
            doShadowConnect();
            shadowReConnectCount ++;
        }

        @Override
        public void onReceiveMsg(String topic, String msg) {
            try {
                Log.d(TAG, "接收数据 >>> " + "topic" + topic + ", data" + msg);
                // Only state.reported is forwarded. Example: {"state":{"reported":{"volume":"5"}}}
                // hands {"volume":"5"} to DeviceControl, and a message without state or reported
                // is dropped.
                if (topic.endsWith("get/response") || topic.endsWith("update/documents")) {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.has("state")) {
                        jsonObject = jsonObject.optJSONObject("state");
                        if (jsonObject.has("reported")) {
                            jsonObject = jsonObject.optJSONObject("reported");
                            DeviceControl.getInstance().handleMessageUpdate(jsonObject);
                        }
                    }
                } else {
                    // Status "succeed" reports success and any other status value is ignored. A
                    // message with no status reports failure with its message field.
                    Log.d(TAG, "操作回馈 >>> " + "topic" + topic + ", data" + msg);
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.has("status")) {
                        if (jsonObject.optString("status").equals("succeed")) {
                            DeviceControl.getInstance().handleMessageBack(true, null);
                            Log.i(TAG, "操作回馈 " + "成功");
                        }
                    } else {
                        // optString returns "" for a missing key, so a failure with no code or
                        // message still reaches DeviceControl.
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        DeviceControl.getInstance().handleMessageBack(false, message);
                        Log.i(TAG, "操作回馈 " + "失败 >>> " + code + ": " + message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectionLost() {
            Log.d(TAG, "onConnectionLost");
        }
    }

    private void initShadow() {
        mIotShadowClient = IotShadowClient.getInstance();
        mIotShadowClient.setListener(new MyIotShadowListener());
        IotShadowConfig config = new IotShadowConfig();
        long userId = mAuthorManager.getUserId();
        // The shadow identity is the user id as text, typed as a phone.
        config.setDeviceId(userId+"");
        config.setDeviceType(DeviceType.TYPE_PHONE);
        mIotShadowClient.initShadow(config);
        doShadowConnect();
    }

    private void registerShadowDevice(String deviceId) {
        RegisterConfig config = new RegisterConfig();
        config.setDeviceId(deviceId);
        // Registers the target with the shadow client. Called from setTargetDeviceId before
        // subscribeTopic.
        mIotShadowClient.register(config);
    }

    private void doShadowConnect() {
        ShadowConnectConfig config = new ShadowConnectConfig();
        config.setAddress(mServerAddress);
        // Skips connecting when the client is already connected, which keeps reconnect from
        // stacking connections.
        if (!mIotShadowClient.isConnected()) {
            mIotShadowClient.connect(config);
        }
    }

    /**
     * Sends the volume to the target's shadow as text, for example 30 becomes "30". Only the
     * target is checked here, not the connection, and the call goes through the shared client
     * instance.
     */
    public void updateInfo(int volume) {
        ShadowMessageConfig shadowMessageConfig = new ShadowMessageConfig();
        if (TextUtils.isEmpty(mTargetDeviceId)) {
            return;
        }
        shadowMessageConfig.setDeviceId(mTargetDeviceId);
        ShadowMessage shadowMessage = new ShadowMessage();
        shadowMessage.add("volume",  volume+"");
        IotShadowClient.getInstance().updateShadow(shadowMessageConfig, shadowMessage);
    }

    /**
     * Requests the target device's current shadow document when a target is set and the shadow
     * client is connected.
     */
    public void setGetDeviceInfo() {
        if (TextUtils.isEmpty(mTargetDeviceId)) {
            return;
        }
        if (!mIotShadowClient.isConnected()) {
            Log.d(TAG, "IotClient is disconnected");
            return;
        }
        ShadowMessageConfig config = new ShadowMessageConfig();
        config.setDeviceId(mTargetDeviceId);
        Log.d(TAG, "发送数据 >>> shadowMessageConfig" + config.toString());
        mIotShadowClient.queryShadow(config);
    }

    /**
     * Updates a single key of the target's shadow, with the same target and connection guards as
     * the query.
     */
    public void publishDeviceInfo(String key, String value) {
        if (TextUtils.isEmpty(mTargetDeviceId)) {
            return;
        }
        if (!mIotShadowClient.isConnected()) {
            Log.d(TAG, "IotClient is disconnected");
            return;
        }
        ShadowMessageConfig config = new ShadowMessageConfig();
        config.setDeviceId(mTargetDeviceId);
        Log.d(TAG, "发送数据 >>> " + key + " : " + value);
        ShadowMessage shadowMessage = new ShadowMessage();
        shadowMessage.add(key, value);
        mIotShadowClient.updateShadow(config, shadowMessage);
    }

    /**
     * Sends a whole JSON object as the shadow update, so several keys can change in one message.
     */
    public void publishDeviceInfo(JSONObject jsonObject) {
        if (TextUtils.isEmpty(mTargetDeviceId)) {
            return;
        }
        if (!mIotShadowClient.isConnected()) {
            Log.d(TAG, "IotClient is disconnected");
            return;
        }
        Log.d(TAG, "发送数据 >>> " + jsonObject.toString());
        ShadowMessageConfig config = new ShadowMessageConfig();
        config.setDeviceId(mTargetDeviceId);
        ShadowMessage shadowMessage = new ShadowMessage();
        shadowMessage.setJsonObject(jsonObject);
        mIotShadowClient.updateShadow(config, shadowMessage);
    }

    public void release() {
        // Both clients are destroyed. Clearing instance lets the next getInstance build a new
        // object, which reconnects through init.
        mIotClient.destroy();
        mIotShadowClient.destroy();
        instance = null;
    }

    /**
     * The bind, query and unbind callbacks run on OkHttp's background thread, so UI work has to be
     * posted to the main thread.
     */
    public interface BindCallback {
        void onSuccess(String message, DeviceBean dev);

        void onFailure(String message);
    }

    public interface QueryCallback {
        void onSuccess(List<DeviceBean> devList);

        void onFailure(String msg);
    }

    public interface UnbindCallback {
        void onSuccess(String message, DeviceBean devBean);

        void onFailure(String msg);
    }

    /**
     * Hears true on an MQTT connect, and false on a lost connection or on a connect failure that
     * is retried.
     */
    public interface DcaStateListener {
        void onStateChange(boolean connected);
    }
}
