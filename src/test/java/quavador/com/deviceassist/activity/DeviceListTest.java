package quavador.com.deviceassist.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import quavador.com.deviceassist.AppTestCase;
import quavador.com.deviceassist.R;
import quavador.com.deviceassist.bean.DeviceBean;

public class DeviceListTest extends AppTestCase {

    private static ScanResult hotspot(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        return result;
    }

    /** Menu "add" → scan for the speaker's hotspot → pick it → bound and listed. */
    static DeviceBean addDevice(MainActivity main, String ssid, String bssid) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(hotspot("HomeNetwork", "11:11:11:11:11:11"), hotspot(ssid, bssid)));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddDeviceActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity add = org.robolectric.Robolectric.buildActivity(AddDeviceActivity.class, request.intent).setup().get();
        assertEquals("智能音箱", ((TextView) add.findViewById(R.id.tv_title)).getText().toString());
        add.findViewById(R.id.btn_start_config).performClick();
        waitUntil("scan page", () -> add.findViewById(R.id.lv_wifi) != null);
        ListView list = (ListView) add.findViewById(R.id.lv_wifi);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertTrue(add.isFinishing());
        assertEquals(100, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        shadowOf(main).receiveResult(request.intent, 100, result);
        return (DeviceBean) result.getSerializableExtra("device_bean");
    }

    @Test
    public void newUserSeesNoDeviceThenAddsOneAndOpensItsInfo() throws Exception {
        MainActivity main = signIn(newUser());
        View noDevice = main.findViewById(R.id.layout_no_device);
        waitUntil("no device layout", () -> noDevice.getVisibility() == View.VISIBLE);

        DeviceBean bean = addDevice(main, "QuavaDor_Speaker_01", "AA:BB:CC:00:00:01");
        assertEquals("QuavaDor_Speaker_01", bean.getDeviceName());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_devices);
        waitUntil("device listed", () -> noDevice.getVisibility() == View.GONE);
        View row = row(list, 0);
        assertEquals("智能音箱", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        row.performClick();
        Activity info = start(main, DeviceInfoActivity.class);
        assertEquals("QuavaDor_Speaker_01", ((TextView) info.findViewById(R.id.tv_deivceid)).getText().toString());
        assertEquals("AA:BB:CC:00:00:01", ((TextView) info.findViewById(R.id.tv_wifi)).getText().toString());
    }
}
