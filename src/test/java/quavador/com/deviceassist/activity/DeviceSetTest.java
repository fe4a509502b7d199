/*
 * Tests the device settings page for a device bound to a fresh user. openSettings signs in, adds a
 * uniquely named device, opens settings from the row's button and waits for the current voice.
 * listedAlias reads the list from a newly built MainActivity, so it shows what the server stored.
 * The tests cover renaming (an empty name, a failed bind, success, and leaving before the reply),
 * unbinding, choosing a voice, and the state rows.
 */
package quavador.com.deviceassist.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import quavador.com.deviceassist.AppTestCase;
import quavador.com.deviceassist.R;
import quavador.com.deviceassist.dca.DCAPhone;
import quavador.com.deviceassist.dca.DeviceControl;

public class DeviceSetTest extends AppTestCase {

    private MainActivity main;
    /**
     * Set by openSettings. nanoTime makes the name unique per run, so speakerState reads only this
     * device's entry.
     */
    private String device;

    private DeviceSetActivity openSettings() throws Exception {
        main = signIn(newUser());
        device = "QuavaDor_Speaker_" + System.nanoTime();
        addDevice(main, device, "AA:BB:CC:00:00:02");
        RecyclerView list = main.findViewById(R.id.rv_devices);
        row(list, 0).findViewById(R.id.btn_setting).performClick();
        DeviceSetActivity set = (DeviceSetActivity) start(main, DeviceSetActivity.class);
        // The speaker answers the voice request that the page sends on open
        TextView tts = set.findViewById(R.id.tv_tts_type);
        // The page asks the speaker for its voice on open, so the label having the expected text
        // shows that reply arrived.
        waitUntil("current voice", () -> tts.getText().toString().equals("甜美女声"));
        return set;
    }

    private String listedAlias() throws Exception {
        // A new activity queries the list again rather than reusing main's adapter. The method
        // returns null when the list answered empty.
        MainActivity fresh = (MainActivity) org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = fresh.findViewById(R.id.rv_devices);
        View noDevice = fresh.findViewById(R.id.layout_no_device);
        waitUntil("list answer", () -> list.getAdapter().getItemCount() > 0 || noDevice.getVisibility() == View.VISIBLE);
        return list.getAdapter().getItemCount() == 0 ? null
                : ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void renameSavesTheAliasInTheCloudAndTheList() throws Exception {
        DeviceSetActivity set = openSettings();
        set.findViewById(R.id.layout_deivce_alias).performClick();
        waitUntil("alias page", () -> set.findViewById(R.id.et_deice_alias) != null);
        EditText alias = set.findViewById(R.id.et_deice_alias);
        assertEquals("智能音箱", alias.getText().toString());

        alias.setText("");
        set.findViewById(R.id.tv_ok).performClick();
        // An empty name is rejected with a toast, and no request is made.
        assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast());

        // Without network the bind fails: the user is told and the alias stays unsaved
        DCAPhone phone = DCAPhone.getInstance();
        // Every call through DCAPhone's client now throws IOException in its interceptor, so the
        // bind request fails.
        privateField(DCAPhone.class, "mClient").set(phone, new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build());
        alias.setText("书房音箱");
        set.findViewById(R.id.tv_ok).performClick();
        waitUntil("bind failure", () -> "设备绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        set.onBackPressed();
        set.findViewById(R.id.layout_deivce_alias).performClick();
        waitUntil("alias page again", () -> set.findViewById(R.id.et_deice_alias) != null);
        alias = set.findViewById(R.id.et_deice_alias);
        // Reopening the alias page shows the old name, so the failed rename was not kept.
        assertEquals("智能音箱", alias.getText().toString());
        // A plain client restores normal requests for the rest of the test.
        privateField(DCAPhone.class, "mClient").set(phone, new OkHttpClient());

        alias.setText("客厅音箱");
        set.findViewById(R.id.tv_ok).performClick();
        waitUntil("renamed", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("客厅音箱", ((TextView) set.findViewById(R.id.tv_deivce_alias)).getText().toString());
        // The alias editor is gone, so a successful rename closes the alias page.
        assertNull(set.findViewById(R.id.et_deice_alias));
        assertEquals(100, shadowOf(set).getResultCode());
        assertEquals("客厅音箱", listedAlias());

        // The user leaves the alias page before the cloud answers
        set.findViewById(R.id.layout_deivce_alias).performClick();
        waitUntil("alias page", () -> set.findViewById(R.id.et_deice_alias) != null);
        ((EditText) set.findViewById(R.id.et_deice_alias)).setText("卧室音箱");
        set.findViewById(R.id.tv_ok).performClick();
        // Back is pressed right after OK, before the reply, yet the new name still reaches the
        // label and the list.
        set.onBackPressed();
        waitUntil("renamed after leaving", () -> "卧室音箱".equals(((TextView) set.findViewById(R.id.tv_deivce_alias)).getText().toString()));
        assertEquals("卧室音箱", listedAlias());
    }

    @Test
    public void unbindRemovesTheDevice() throws Exception {
        DeviceSetActivity set = openSettings();
        set.findViewById(R.id.btn_unbind).performClick();
        // The page finishes once the unbind reply arrives.
        waitUntil("unbound", set::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf(set).getResultCode());
        // Null means the list answered with no devices.
        assertNull(listedAlias());
    }

    @Test
    public void chosenVoiceIsSentToTheSpeakerAndShownOnBack() throws Exception {
        DeviceSetActivity set = openSettings();
        set.findViewById(R.id.layout_tts_type).performClick();
        waitUntil("voice page", () -> set.findViewById(R.id.rv_tts_list) != null);
        RecyclerView voices = set.findViewById(R.id.rv_tts_list);
        // The first voice starts selected, matching the label that openSettings waited for.
        assertEquals(View.VISIBLE, row(voices, 0).findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.GONE, row(voices, 1).findViewById(R.id.iv_select).getVisibility());

        row(voices, 1).performClick();
        // The speaker's recorded state must take the second row's voice code before the page is
        // left.
        waitUntil("speaker's voice", () -> "gdgm".equals(speakerState(device).optString("voice")));
        set.onBackPressed();
        waitUntil("voice page closed", () -> set.findViewById(R.id.rv_tts_list) == null);
        assertEquals("沉稳男声", ((TextView) set.findViewById(R.id.tv_tts_type)).getText().toString());
    }

    @Test
    public void stateRowsReachTheSpeakerAndItsAnswerReachesDeviceControl() throws Exception {
        DeviceSetActivity set = openSettings();
        // A one-element array lets the lambda store the status, since it can only capture
        // effectively final locals.
        final String[] wifi = new String[1];
        DeviceControl.getInstance().setWifiListener(status -> wifi[0] = status);
        set.findViewById(R.id.layout_bt_name).performClick();
        // Tapping the Bluetooth-name row leads to a status of "online" at DeviceControl's Wi-Fi
        // listener.
        waitUntil("shadow document", () -> "online".equals(wifi[0]));

        set.findViewById(R.id.layout_wifi_ssid).performClick();
        // The volume reported back to DeviceControl also appears in the speaker's state file.
        waitUntil("volume report", () -> DeviceControl.getInstance().getVolume() == 5);
        JSONObject state = speakerState(device);
        assertEquals(5, state.getInt("volume"));
    }
}
