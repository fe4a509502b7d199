/*
 * Displays a device's name and its Wi-Fi and Bluetooth MAC addresses, all read from the DeviceBean
 * in the "device_bean" extra.
 */
package quavador.com.deviceassist.activity;

import quavador.com.deviceassist.R;
import quavador.com.deviceassist.bean.DeviceBean;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

public class DeviceInfoActivity extends BaseActivity {

    private DeviceBean mDeviceBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        initToolbar(true);

        mDeviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");

        initUI();
    }


    private void initUI() {
        TextView tvDeviceid = findViewById(R.id.tv_deivceid);
        TextView tvWifi = findViewById(R.id.tv_wifi);
        TextView tvBt = findViewById(R.id.tv_bt);

        tvDeviceid.setText(mDeviceBean.getDeviceName());
        String wifi = mDeviceBean.getDeviceInfo().getWifiMac();
        // An empty or null address leaves the layout's own text in the field instead of blanking
        // it. getDeviceInfo itself is dereferenced without a check, so it must not be null.
        if (!TextUtils.isEmpty(wifi)) {
            tvWifi.setText(wifi);
        }

        String bt = mDeviceBean.getDeviceInfo().getBtMac();
        if (!TextUtils.isEmpty(bt)) {
            tvBt.setText(bt);
        }
    }
}
