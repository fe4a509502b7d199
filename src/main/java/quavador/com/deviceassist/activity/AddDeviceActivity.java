/*
 * Runs the add-device flow. On first creation it shows a start-connect page in fragment_content.
 * When a device is picked, it returns that device to the caller and closes. deviceSelected puts
 * the DeviceBean under the extra "device_bean" with result code 100, so the starting activity must
 * check that code and read that key.
 */
package quavador.com.deviceassist.activity;

import quavador.com.deviceassist.R;
import quavador.com.deviceassist.bean.DeviceBean;
import quavador.com.deviceassist.fragment.StartConnectFragment;

import android.content.Intent;
import android.os.Bundle;

public class AddDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        // A recreated activity gets its pages back from the fragment manager
        if (savedInstanceState == null) {
            StartConnectFragment fragment = StartConnectFragment.newInstance(getString(R.string.device_type),
                    getString(R.string.device_ssid));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commit();
        }
    }

    public void deviceSelected(DeviceBean bean) {
        Intent intent = new Intent();
        intent.putExtra("device_bean", bean);
        setResult(100, intent);
        finish();
    }
}
