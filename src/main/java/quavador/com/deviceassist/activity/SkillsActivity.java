/*
 * Loads the skills web page into a CustomWebview for the device passed in the "device_bean" extra.
 */
package quavador.com.deviceassist.activity;

import quavador.com.deviceassist.R;
import quavador.com.deviceassist.bean.DeviceBean;
import quavador.com.deviceassist.ui.CustomWebview;

import android.os.Bundle;
import android.util.Log;

public class SkillsActivity extends BaseActivity {

    public static final String TAG = "SkillsActivity";

    private CustomWebview mWebview;
    private DeviceBean mDeviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skills);
        initToolbar(true);

        mDeviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");

        mWebview = findViewById(R.id.webview);

        loadWeb();
    }

    /**
     * Uses the same placeholder scheme as the chat page, plus a fixed productVersion=latest and
     * the #/skill route. A device "spk01" with product "p9" gives userId "spk01_p9". Unlike
     * ChatActivity, this screen sets no target device on DCAPhone.
     */
    private void loadWeb() {
        String url = "http://assistant-web.example/index.html?userId=%userId%&productId=%productId%&productVersion=latest&deviceId=%deviceId%#/skill";
        String userId = mDeviceBean.getDeviceName()+"_"+mDeviceBean.getProductId();
        url = url.replace("%userId%", ""+userId);
        url = url.replace("%deviceId%", mDeviceBean.getDeviceName());
        url = url.replace("%productId%", mDeviceBean.getProductId());
        Log.d(TAG, "load : "+url);
        mWebview.loadUrl(url);
    }

}
