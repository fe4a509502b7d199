/*
 * Feeds DeviceControl JSON reports made of a type and a data string, and records what reaches its
 * update listener. It then checks commands sent over the live connection against the speaker state
 * that AppTestCase reads. Reports are routed by type: playControl carries music list pages and the
 * current track, volumeControl carries the volume, and ttsControl carries the voice settings. The
 * service test shows that a destroyed DCAService asks to be started again, and that the restarted
 * service reconnects both clients before commands go through.
 */
package quavador.com.deviceassist.dca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.quavador.dca.iot.mqtt.IotMqttClient;
import com.quavador.dca.iot.shadow.IotShadowClient;

import quavador.com.deviceassist.AppTestCase;
import quavador.com.deviceassist.bean.MusicBean;
import quavador.com.deviceassist.bean.TTSResultBean;

public class DeviceControlTest extends AppTestCase {

    /**
     * The report tests check this list right after handleMessageUpdate without waiting, so the
     * listener is called before that method returns; a plain list is enough.
     */
    private final List<String> updates = new ArrayList<>();

    private final DeviceControl.OnControlUpdate listener = new DeviceControl.OnControlUpdate() {
        @Override
        public void onVolumeUpdate(String volume) {
            updates.add("volume " + volume);
        }

        @Override
        public void onMusiclistUpdate(List<MusicBean> musicList) {
            updates.add("list " + musicList.size());
        }

        @Override
        public void onMusicCurrentChange(MusicBean bean) {
            updates.add("current " + bean.getTitle());
        }

        @Override
        public void onTTSGet(TTSResultBean ttsBean) {
            updates.add("tts " + ttsBean.getCurrent().getLabel());
        }
    };

    private static JSONObject report(String type, String data) throws Exception {
        return new JSONObject().put("type", type).put("data", data);
    }

    /**
     * Builds a playControl payload for one page: size tracks titled t0, t1 and so on, plus an
     * optional current track. For example, page(2, 2, "t1") gives two tracks and the current track
     * t1.
     */
    private static String page(int page, int size, String current) {
        StringBuilder total = new StringBuilder();
        for (int i = 0; i < size; i++) {
            total.append(i == 0 ? "" : ",").append("{\"title\":\"t").append(i).append("\",\"linkUrl\":\"l").append(i).append("\"}");
        }
        return "{\"update\":{\"result\":\"success\",\"page\":" + page + ",\"total\":[" + total + "]"
                + (current == null ? "" : ",\"current\":{\"title\":\"" + current + "\"}") + "}}";
    }

    @Test
    public void musicPagesAppendUntilPageOneAndOnlySuccessCounts() throws Exception {
        DeviceControl control = DeviceControl.getInstance();
        // This page arrives before any listener is set and is not kept, which the later count of 3
        // rather than 5 also shows.
        control.handleMessageUpdate(report("playControl", page(1, 2, null)));
        assertTrue("no listener, nothing kept", updates.isEmpty());
        control.setControlUpdateListener(listener);
        // Trace: page 2 with 3 tracks reports 3. Page 2 with 2 tracks appends them to make 5 and
        // reports current t1. Page 1 with 4 tracks starts a new list of 4. A fail result, text
        // that is not JSON and a report without a type add nothing. A success with only a current
        // track reports just that track.
        control.handleMessageUpdate(report("playControl", page(2, 3, null)));
        control.handleMessageUpdate(report("playControl", page(2, 2, "t1")));
        control.handleMessageUpdate(report("playControl", page(1, 4, null)));
        control.handleMessageUpdate(report("playControl", "{\"update\":{\"result\":\"fail\",\"page\":1,\"total\":[]}}"));
        control.handleMessageUpdate(report("playControl", "{\"update\":{\"result\":\"success\",\"current\":{\"title\":\"t3\"}}}"));
        control.handleMessageUpdate(report("playControl", "not json"));
        control.handleMessageUpdate(new JSONObject().put("data", page(1, 1, null)));
        assertEquals("[list 3, list 5, current t1, list 4, current t3]", updates.toString());
    }

    @Test
    public void volumeAndVoiceRepliesReachTheListener() throws Exception {
        DeviceControl control = DeviceControl.getInstance();
        control.setControlUpdateListener(listener);
        control.handleMessageUpdate(report("volumeControl", "{\"vol\":\"35\"}"));
        // A volumeControl report with no vol field makes no listener call, and the kept volume
        // stays at 35.
        control.handleMessageUpdate(report("volumeControl", "{}"));
        control.handleMessageUpdate(report("ttsControl", "{\"tts\":{\"total\":[],\"current\":{\"voiceId\":\"v\",\"label\":\"甜美女声\"}},\"set\":{\"result\":\"success\"}}"));
        assertEquals("[volume 35, tts 甜美女声]", updates.toString());
        assertEquals(35, control.getVolume());
    }

    @Test
    public void serviceConnectsAndAfterRestartCommandsStillReachTheSpeaker() throws Exception {
        signIn(newUser());
        service.destroy();
        assertFalse(IotMqttClient.getInstance().isConnected());
        Intent restart = shadowOf(service.get()).getNextStartedService();
        assertEquals(DCAService.class.getName(), restart.getComponent().getClassName());
        // Runs the restart intent on a new service instance with flags 0 and start id 2.
        Robolectric.buildService(DCAService.class, restart).create().startCommand(0, 2);
        waitUntil("reconnected", () -> IotMqttClient.getInstance().isConnected() && IotShadowClient.getInstance().isConnected());

        // A device id unique to this run keeps state from earlier runs out of the check.
        String device = "speaker-" + System.nanoTime();
        DCAPhone.getInstance().setTargetDeviceId(device);
        DeviceControl.getInstance().sendVolumeValue(77);
        waitUntil("speaker volume", () -> speakerState(device).optInt("volume") == 77);
    }

    @Test
    public void offlineSpeakerShowsAToast() throws Exception {
        signIn(newUser());
        String device = "speaker-" + System.nanoTime();
        DCAPhone.getInstance().setTargetDeviceId(device);
        DeviceControl.getInstance().sendVolumeValue(10);
        waitUntil("speaker state", () -> speakerState(device).has("wifi"));
        // The speaker leaves its Wi-Fi: its state file says so
        JSONObject states = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getenv("SPEAKER_STATE"))), StandardCharsets.UTF_8));
        states.getJSONObject(device).put("wifi", "offline");
        Files.write(Paths.get(System.getenv("SPEAKER_STATE")), states.toString().getBytes(StandardCharsets.UTF_8));

        DeviceControl.getInstance().sendWifiGet();
        waitUntil("offline toast", () -> "设备离线".equals(ShadowToast.getTextOfLatestToast()));
    }
}
