/*
 * Tests the device list's add path end to end. A fresh user sees the empty-state layout, adds the
 * speaker through addDevice, sees it as a row and opens its info page. It also tests that the scan
 * page asks for location when the permission is missing.
 */
package quavador.com.deviceassist.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import quavador.com.deviceassist.AppTestCase;
import quavador.com.deviceassist.R;
import quavador.com.deviceassist.bean.DeviceBean;

public class DeviceListTest extends AppTestCase {

    @Test
    public void newUserSeesNoDeviceThenAddsOneAndOpensItsInfo() throws Exception {
        MainActivity main = signIn(newUser());
        View noDevice = main.findViewById(R.id.layout_no_device);
        // A freshly named user has no bound devices, so the empty-state layout appears.
        waitUntil("no device layout", () -> noDevice.getVisibility() == View.VISIBLE);

        DeviceBean bean = addDevice(main, "QuavaDor_Speaker_01", "AA:BB:CC:00:00:01");
        assertEquals("QuavaDor_Speaker_01", bean.getDeviceName());
        RecyclerView list = main.findViewById(R.id.rv_devices);
        waitUntil("device listed", () -> noDevice.getVisibility() == View.GONE);
        View row = row(list, 0);
        // The row shows the same default device title as the add page, not the hotspot's SSID.
        assertEquals("智能音箱", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        row.performClick();
        Activity info = start(main, DeviceInfoActivity.class);
        // The info page shows the SSID as the device id and the BSSID as its Wi-Fi field.
        assertEquals("QuavaDor_Speaker_01", ((TextView) info.findViewById(R.id.tv_deivceid)).getText().toString());
        assertEquals("AA:BB:CC:00:00:01", ((TextView) info.findViewById(R.id.tv_wifi)).getText().toString());
    }

    @Test
    public void scanPageAsksForLocationWhenNotGranted() {
        // Revokes the location permission that the base class granted before this test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        add.findViewById(R.id.btn_start_config).performClick();
        // Runs the click's posted work so the permission request has been made before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(add).getLastRequestedPermission().requestedPermissions);
    }
}
