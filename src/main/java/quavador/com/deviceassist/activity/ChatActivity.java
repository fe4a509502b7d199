/*
 * Shows the chat page for one device in a web view, built from the DeviceBean passed in the
 * "device_bean" extra. onCreate reads the bean, makes that device DCAPhone's target, adds a
 * MusicFragment once, and then loads a page whose query string carries the device's identifiers.
 */
package quavador.com.deviceassist.activity;

import quavador.com.deviceassist.R;
import quavador.com.deviceassist.bean.DeviceBean;
import quavador.com.deviceassist.dca.DCAPhone;
import quavador.com.deviceassist.fragment.MusicFragment;
import quavador.com.deviceassist.ui.CustomWebview;

import android.os.Bundle;
import android.util.Log;

public class ChatActivity extends BaseActivity {

    public static final String TAG = "ChatActivity";

    private CustomWebview mWebview;
    private DeviceBean mDeviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initToolbar(true);

        mDeviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");

        mWebview = findViewById(R.id.webview);
        DCAPhone.getInstance().setTargetDeviceId(mDeviceBean.getDeviceName());
        // The music panel asks the speaker chosen above for its list; a recreated activity gets its own back
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.music_content, new MusicFragment()).commit();
        }

        loadWeb();
    }

    /**
     * Fills the three placeholders by plain text replacement. For a device named "spk01" with
     * product "p9", userId becomes "spk01_p9" and deviceId becomes "spk01". The bean must already
     * be set, because onCreate calls this last.
     */
    private void loadWeb() {
        String url = "http://assistant-web.example/index.html?userId=%userId%&productId=%productId%&deviceId=%deviceId%#/dialog";
        String userId = mDeviceBean.getDeviceName()+"_"+mDeviceBean.getProductId();
        url = url.replace("%userId%", userId);
        url = url.replace("%deviceId%", mDeviceBean.getDeviceName());
        url = url.replace("%productId%", mDeviceBean.getProductId());
        Log.d(TAG, "url : "+url);
        mWebview.loadUrl(url);
    }
}
