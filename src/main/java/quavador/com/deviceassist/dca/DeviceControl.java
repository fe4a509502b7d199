/*
 * Builds JSON control requests for a device (Wi-Fi status, volume, playback, TTS, music list) and
 * publishes each through DCAPhone. It also reads the device's replies in handleMessageUpdate,
 * which branches on the "type" field and hands parsed results to registered listeners. Every
 * outgoing message carries a type, a random reqid and a "data" field holding the string form of a
 * nested JSON object, so replies are decoded back from a string with str2Json. The shared instance
 * keeps two pieces of state across calls: the last known volume and a music list built up from
 * paged replies. Volume, play and TTS replies are dropped until setControlUpdateListener has been
 * called.
 */
package quavador.com.deviceassist.dca;

import quavador.com.deviceassist.AssistApplication;
import quavador.com.deviceassist.bean.MusicBean;
import quavador.com.deviceassist.bean.MusicResultBean;
import quavador.com.deviceassist.bean.TTSBean;
import quavador.com.deviceassist.bean.TTSResultBean;
import quavador.com.deviceassist.util.CommonUtil;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 设备管理
 */

public class DeviceControl {

    public static final String TAG = "AI-DeviceControl";

    public static final int MIN_VOLUME = 0;
    public static final int MAX_VOLUME = 100;

    /* 控制指令的类型*/
    public static final int PLAYCONTROL_STATE_PAUSE = 300;
    public static final int PLAYCONTROL_STATE_RESUME = 301;
    public static final int PLAYCONTROL_CHANGE_PREV = 302;
    public static final int PLAYCONTROL_CHANGE_NEXT = 303;
    public static final int PLAYCONTROL_MODE_SEQUENCE = 304;
    public static final int PLAYCONTROL_MODE_RANDOM = 305;
    public static final int PLAYCONTROL_MODE_SINGLE = 306;
    public static final int PLAYCONTROL_MODE_LOOP = 307;

    /**
     * Single shared instance, created on the first getInstance call and then reused by every
     * sender and reply handler.
     */
    private static DeviceControl instance;
    // 当前音量
    private int mIntVolume = 0;

    private OnControlCallback mOnControlCallback;

    public interface OnControlCallback {
        /**
         * 发送指令成功
         */
        void onSuccess();

        /**
         * 发送指令失败
         *
         * @param error 错误信息
         */
        void onFailure(String error);
    }

    private OnControlUpdate mOnControlUpdate;
    /**
     * Playlist built up from paged playControl replies; it is replaced on the first or page-1
     * reply and appended to otherwise, and the same list object is handed to onMusiclistUpdate.
     */
    private List<MusicBean> mMusiclist;
    private onWifiListener mWifiListener;

    /**
     * Receives the raw "status" string from wifiControl replies; it is called even when no
     * OnControlUpdate listener is registered.
     */
    public interface onWifiListener {
        void onWifiUpdate(String status);
    }

    public interface OnControlUpdate {
        /**
         * 音量发生变化
         *
         * @param volume vol
         */
        void onVolumeUpdate(String volume);

        /**
         * 音乐播放列表更新
         *
         * @param musicList list
         */
        void onMusiclistUpdate(List<MusicBean> musicList);

        /**
         * 播放的音乐发生改变
         *
         * @param bean current
         */
        void onMusicCurrentChange(MusicBean bean);

        /**
         * TTS 相关参数更新
         *
         * @param ttsBean tts
         */
        void onTTSGet(TTSResultBean ttsBean);
    }

    /**
     * Created lazily, so the first caller creates the object that later calls share.
     */
    public static DeviceControl getInstance() {
        if (instance == null) {
            instance = new DeviceControl();
        }
        return instance;
    }

    /**
     * 获取当前音量
     *
     * @return volume
     */
    public int getVolume() {
        return mIntVolume;
    }

    // ------------- Publish --------------------

    /**
     * 请求设备的WIFI状态
     */
    public void sendWifiGet() {

        // Sends {"type":"wifiControl","reqid":…,"data":"{\"get\":true}"}; the answer arrives later
        // as a wifiControl message in handleMessageUpdate.
        try {
            JSONObject objRoot = new JSONObject();
            objRoot.put("type", "wifiControl");
            objRoot.put("reqid", CommonUtil.getRandomUUID());

            JSONObject objData = new JSONObject();
            objData.put("get", true);
            // Data is stored as a string rather than a nested object, which is why the reply side
            // parses "data" with str2Json.
            objRoot.put("data", objData.toString());

            DCAPhone.getInstance().publishDeviceInfo(objRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加音量
     */
    public void sendVolumeUp() {

        try {
            JSONObject objRoot = new JSONObject();
            objRoot.put("type", "volumeControl");
            objRoot.put("reqid", CommonUtil.getRandomUUID());

            JSONObject objData = new JSONObject();
            // "+" asks for a relative step; mIntVolume is not changed here and only follows when
            // the device replies with its new "vol".
            objData.put("set", "+");
            objRoot.put("data", objData.toString());

            DCAPhone.getInstance().publishDeviceInfo(objRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 降低音量
     */
    public void sendVolumeDown() {

        try {
            JSONObject objRoot = new JSONObject();
            objRoot.put("type", "volumeControl");
            objRoot.put("reqid", CommonUtil.getRandomUUID());

            JSONObject objData = new JSONObject();
            objData.put("set", "-");
            objRoot.put("data", objData.toString());

            DCAPhone.getInstance().publishDeviceInfo(objRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置音量值
     *
     * @param value vol
     */
    public void sendVolumeValue(int value) {

        try {
            JSONObject objRoot = new JSONObject();
            objRoot.put("type", "volumeControl");
            objRoot.put("reqid", CommonUtil.getRandomUUID());

            JSONObject objData = new JSONObject();
            // The int is sent as given in string form, e.g. 45 becomes "set":"45".
            objData.put("set", value + "");
            objRoot.put("data", objData.toString());

            DCAPhone.getInstance().publishDeviceInfo(objRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The cached volume is set right away, without waiting for the device, and even if
        // building the message threw; a later volumeControl reply overwrites it.
        mIntVolume = value;
    }

    /**
     * 发送播放控制指令
     */
    public void sendPlayCommand(int type) {

        try {
            JSONObject objRoot = new JSONObject();
            objRoot.put("type", "playControl");
            objRoot.put("reqid", CommonUtil.getRandomUUID());

            JSONObject objData = new JSONObject();
            JSONObject objSet = new JSONObject();

            // Each constant becomes one key under "set", e.g. PLAYCONTROL_CHANGE_NEXT (303) gives
            // data "{\"set\":{\"change\":\"next\"}}". A value outside 300–307 leaves "set" empty,
            // and the message is still published.
            switch (type) {
                case PLAYCONTROL_STATE_PAUSE:
                    objSet.put("status", "pause");
                    break;
                case PLAYCONTROL_STATE_RESUME:
                    objSet.put("status", "resume");
                    break;
                case PLAYCONTROL_CHANGE_PREV:
                    objSet.put("change", "prev");
                    break;
                case PLAYCONTROL_CHANGE_NEXT:
                    objSet.put("change", "next");
                    break;
                case PLAYCONTROL_MODE_SEQUENCE:
                    objSet.put("mode", "sequence");
                    break;
                case PLAYCONTROL_MODE_RANDOM:
                    objSet.put("mode", "random");
                    break;
                case PLAYCONTROL_MODE_SINGLE:
                    objSet.put("mode", "single");
                    break;
                case PLAYCONTROL_MODE_LOOP:
                    objSet.put("mode", "loop");
                    break;

                default:
            }

            // Here "set" is nested as an object inside data, and the whole data object is then
            // turned into a string.
            objData.put("set", objSet);
            objRoot.put("data", objData.toString());
            DCAPhone.getInstance().publishDeviceInfo(objRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求TTS系列的信息参数
     */
    public void sendTTSGetInfo() {

        try {
            JSONObject objRoot = new JSONObject();
            objRoot.put("type", "ttsControl");
            objRoot.put("reqid", CommonUtil.getRandomUUID());

            JSONObject objData = new JSONObject();
            objData.put("get", true);
            objRoot.put("data", objData.toString());

            DCAPhone.getInstance().publishDeviceInfo(objRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置 tts 参数
     *
     * @param ttsBean bean
     */
    public void sendTTSSet(TTSBean ttsBean) {

        try {
            JSONObject objRoot = new JSONObject();
            objRoot.put("type", "ttsControl");
            objRoot.put("reqid", CommonUtil.getRandomUUID());

            JSONObject objData = new JSONObject();
            JSONObject objSet = new JSONObject();

            // Only voiceId comes from the bean; every request also carries speed 0.8, volume 60
            // and the same fixed sample text.
            objSet.put("voiceId", ttsBean.getVoiceId());
            objSet.put("speed", 0.8);
            objSet.put("volume", 60);
            objSet.put("text", "今天天气怎么样");
            objData.put("set", objSet);
            objRoot.put("data", objData.toString());

            DCAPhone.getInstance().publishDeviceInfo(objRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求音乐列表
     */
    public void sendMusicGet() {

        // Uses the same playControl type as play commands and is told apart only by the "get" key.
        // The list comes back in playControl replies under "update", possibly split across pages.
        try {
            JSONObject objRoot = new JSONObject();
            objRoot.put("type", "playControl");
            objRoot.put("reqid", CommonUtil.getRandomUUID());

            JSONObject objData = new JSONObject();
            objData.put("get", true);
            objRoot.put("data", objData.toString());

            DCAPhone.getInstance().publishDeviceInfo(objRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放音乐
     *
     * @param bean MusicBean
     */
    public void sendMusicPlay(MusicBean bean) {

        try {
            JSONObject objRoot = new JSONObject();
            objRoot.put("type", "playControl");
            objRoot.put("reqid", CommonUtil.getRandomUUID());

            JSONObject objData = new JSONObject();
            // The bean is serialized with Gson and reparsed so it nests as a JSON object; a
            // JSONException from the reparse is caught below.
            objData.put("play", new JSONObject(new Gson().toJson(bean)));
            objRoot.put("data", objData.toString());

            DCAPhone.getInstance().publishDeviceInfo(objRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏音乐
     *
     * @param bean MusicBean
     */
    public void sendMusicCollect(MusicBean bean) {

        try {
            JSONObject objRoot = new JSONObject();
            objRoot.put("type", "playControl");
            objRoot.put("reqid", CommonUtil.getRandomUUID());

            JSONObject objData = new JSONObject();
            // Same pattern as sendMusicPlay, with the bean placed under the "collect" key.
            objData.put("collect", new JSONObject(new Gson().toJson(bean)));
            objRoot.put("data", objData.toString());

            DCAPhone.getInstance().publishDeviceInfo(objRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消收藏音乐
     *
     * @param bean MusicBean
     */
    public void sendMusicUncollect(MusicBean bean) {

        try {
            JSONObject objRoot = new JSONObject();
            objRoot.put("type", "playControl");
            objRoot.put("reqid", CommonUtil.getRandomUUID());

            JSONObject objData = new JSONObject();
            // Same pattern again, with the bean placed under the "uncollect" key.
            objData.put("uncollect", new JSONObject(new Gson().toJson(bean)));
            objRoot.put("data", objData.toString());

            DCAPhone.getInstance().publishDeviceInfo(objRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ----------------- Subscribe ------------------

    /**
     * 设置状态监听
     *
     * @param callback OnControlUpdate
     */
    public void setControlUpdateListener(OnControlUpdate callback) {
        mOnControlUpdate = callback;
    }

    public void setWifiListener(onWifiListener listener) {
        mWifiListener = listener;
    }

    /**
     * 订阅消息返回
     */
    public void handleMessageUpdate(JSONObject jsonObject) {

        // Messages without a type match no branch and are ignored.
        if (!jsonObject.has("type")) {
            return;
        }

        String type = jsonObject.optString("type");

        // One Gson instance serves whichever branch runs.
        Gson gson = new Gson();

        /* 音量发生变化的回调*/
        if (type.equals("volumeControl")) {

            if (mOnControlUpdate == null) {
                return;
            }

            // Data arrives as a string; str2Json returns null for an empty or unparsable value, so
            // a malformed reply ends here without any callback.
            JSONObject dataObj = str2Json(jsonObject.optString("data"));
            if (dataObj == null) {
                return;
            }

            String vol = dataObj.optString("vol");
            // A reply without a whole-number volume is ignored.
            int intVolume;
            try {
                intVolume = Integer.parseInt(vol);
            } catch (NumberFormatException e) {
                return;
            }
            // The listener gets the raw string, then the cache is updated; e.g. vol "35" triggers
            // onVolumeUpdate("35"), and getVolume then returns 35.
            mOnControlUpdate.onVolumeUpdate(vol);
            mIntVolume = intVolume;

        } else if (type.equals("playControl")) {   // 播放列表发生变化的回调

            if (mOnControlUpdate == null) {
                return;
            }

            JSONObject dataObj = str2Json(jsonObject.optString("data"));
            if (dataObj == null) {
                return;
            }

            // Only the "update" object is read, and only a "success" result leads to callbacks;
            // any other or missing result is dropped.
            JSONObject updateObj = dataObj.optJSONObject("update");
            if (updateObj == null) {
                return;
            }

            String result = updateObj.optString("result");
            if (TextUtils.isEmpty(result)) return;

            if (result.equals("success")) {

                // The whole update object is mapped at once, so total, page and current come from
                // the same reply.
                MusicResultBean bean = gson.fromJson(updateObj.toString(), MusicResultBean.class);

                if (bean.getTotal() != null) {
                    // Paging works like this: with no list yet, or on page 1, the list is
                    // replaced; other pages are appended. E.g. a page-1 reply with 20 items
                    // followed by a page-2 reply with 20 items leaves 40 items. Because the list
                    // from the bean is kept and later appended to, each listener sees that growing
                    // object.
                    if (mMusiclist == null) {
                        mMusiclist = bean.getTotal();
                    } else if (bean.getPage() == 1) {   // 第一页
                        mMusiclist = bean.getTotal();
                    } else {
                        mMusiclist.addAll(bean.getTotal());
                    }
                    mOnControlUpdate.onMusiclistUpdate(mMusiclist);
                }
                // The current track is reported separately, so a reply can change it with or
                // without a list.
                if (bean.getCurrent() != null) {
                    mOnControlUpdate.onMusicCurrentChange(bean.getCurrent());
                }
            }

            /* 语音合成参数发生变化的回调*/
        } else if (type.equals("ttsControl")) {

            if (mOnControlUpdate == null) {
                return;
            }

            JSONObject dataObj = str2Json(jsonObject.optString("data"));
            if (dataObj == null) {
                return;
            }

            // "tts" and "set" are checked independently, so one message may carry both.
            JSONObject ttsObj = dataObj.optJSONObject("tts");
            if (ttsObj != null) {
                TTSResultBean ttsBean = gson.fromJson(ttsObj.toString(), TTSResultBean.class);
                mOnControlUpdate.onTTSGet(ttsBean);
            }

            JSONObject setObj = dataObj.optJSONObject("set");
            if (setObj != null) {
                String result = setObj.optString("result");
                if (TextUtils.isEmpty(result)) return;
                if (result.equals("success")) {
                }
            }
        } else if (type.equals("wifiControl")) {  // 回复的 WIFI 状态

            // Unlike the other branches, this one does not require mOnControlUpdate, so Wi-Fi
            // status is handled with only the Wi-Fi listener or with none.
            JSONObject dataObj = str2Json(jsonObject.optString("data"));
            if (dataObj == null) {
                return;
            }

            String status = dataObj.optString("status");
            if (status != null) {
                if (mWifiListener != null) {
                    mWifiListener.onWifiUpdate(status);
                }

                // The offline toast is shown whether or not a Wi-Fi listener is registered.
                if (status.equals("offline")) {
                    AssistApplication.showToast("设备离线");
                }
            }
        }
    }

    /**
     * Returns null for an empty string or invalid JSON (the exception is printed); every caller
     * treats null as "stop handling this message".
     */
    private JSONObject str2Json(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        JSONObject objData = null;
        try {
            objData = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return objData;
    }

    /**
     * 设置控制回调监听
     *
     * @param callback OnControlCallback
     */
    public void setControlCallbackListener(OnControlCallback callback) {
        // The callback is stored for later use by the caller.
        mOnControlCallback = callback;
    }

    /**
     * 发送控制指令后，对应的结果回调
     */
    public void handleMessageBack(boolean isSuccess, String errorMessage) {

        // The outcome, success or failure, is written to the log at error level.
        Log.e(TAG, "handleMessageBack >>> " + isSuccess + " : " + errorMessage);
    }

}
