/*
 * Settings screen for one device. It shows the device's alias and current TTS voice, and lets the
 * user unbind the device, rename it or pick another voice. onCreate takes the DeviceBean from the
 * "device_bean" extra, makes it DCAPhone's target, wires the rows, and then asks DeviceControl for
 * TTS info. The answer arrives through the OnControlUpdate callbacks, and only onTTSGet acts on
 * it. Rename and voice choice open fragments over fragment_set_content. Result code 100 tells the
 * caller that the device changed or was removed.
 */
package quavador.com.deviceassist.activity;

import quavador.com.deviceassist.R;
import quavador.com.deviceassist.bean.DeviceBean;
import quavador.com.deviceassist.bean.MusicBean;
import quavador.com.deviceassist.bean.TTSBean;
import quavador.com.deviceassist.bean.TTSCurrentBean;
import quavador.com.deviceassist.bean.TTSResultBean;
import quavador.com.deviceassist.dca.DCAPhone;
import quavador.com.deviceassist.dca.DeviceControl;
import quavador.com.deviceassist.fragment.ModifyDeviceAliasFragment;
import quavador.com.deviceassist.fragment.TTSSelectFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class DeviceSetActivity extends BaseActivity implements View.OnClickListener, DeviceControl.OnControlUpdate {

    private static final int REQUEST_CODE_ADDDEVICE = 1003;
    private ViewGroup mLayoutBt;
    private Button mBtnUnbind;
    private ViewGroup mLayoutDeviceAlias;
    private ViewGroup mLayoutWifi;
    private ViewGroup mLayoutTTSType;
    private TextView mTvCurrentTTS;
    private TextView mTvDeviceAlias;
    private TextView mTvWifi;
    private TextView mTvBt;

    private DeviceBean mDeviceBean;
    /**
     * Last TTS reply from DeviceControl. It is null until onTTSGet runs; showTTSSelect passes it
     * to the picker, and refreshCurrentTTS changes it in place.
     */
    private TTSResultBean mTTSResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set);
        initToolbar(true);

        mDeviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        // The target is set before initData sends its TTS query.
        DCAPhone.getInstance().setTargetDeviceId(mDeviceBean.getDeviceName());
        initUI();
        initData();
    }

    private void initUI() {
        mBtnUnbind = findViewById(R.id.btn_unbind);
        mLayoutDeviceAlias = findViewById(R.id.layout_deivce_alias);
        mLayoutWifi = findViewById(R.id.layout_wifi_ssid);
        mLayoutBt = findViewById(R.id.layout_bt_name);
        mLayoutTTSType = findViewById(R.id.layout_tts_type);

        mTvCurrentTTS = findViewById(R.id.tv_tts_type);
        mTvDeviceAlias = findViewById(R.id.tv_deivce_alias);
        mTvWifi = findViewById(R.id.tv_wifi_ssid);
        mTvBt = findViewById(R.id.tv_bt_name);
        mBtnUnbind.setOnClickListener(this);
        mLayoutDeviceAlias.setOnClickListener(this);
        mLayoutWifi.setOnClickListener(this);
        mLayoutBt.setOnClickListener(this);
        mLayoutTTSType.setOnClickListener(this);
        mTvDeviceAlias.setText(mDeviceBean.getDeviceAlias());
    }

    private void initData() {
        // Registered before asking, so that a quick reply is not lost before onResume
        DeviceControl.getInstance().setControlUpdateListener(this);
        getTTSInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unbind:
                unbind();
                break;
            case R.id.layout_bt_name:
                // This row opens no editor; it only fires a device-info request through DCAPhone,
                // and nothing here waits for the reply.
                DCAPhone.getInstance().setGetDeviceInfo();
                break;
            case R.id.layout_deivce_alias:
                showEditDeviceAlias();
                break;
            case R.id.layout_tts_type:
                showTTSSelect();
                break;
            case R.id.layout_wifi_ssid:
                DCAPhone.getInstance().updateInfo(5);
                break;
        }
    }

    /**
     * On success it shows the message, sets result 100 so MainActivity reloads its list, and
     * closes. On failure the screen stays open and shows the error.
     */
    private void unbind() {
        DCAPhone.getInstance().deleteDevice(mDeviceBean, new DCAPhone.UnbindCallback() {
            @Override
            public void onSuccess(String message, DeviceBean devicebean) {
                showToast(message);
                setResult(100);
                finish();
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        });
    }

    /**
     * The editor is added over the settings content and recorded on the back stack. Back then
     * removes the fragment and returns to this screen instead of closing the activity.
     */
    private void showEditDeviceAlias() {
        ModifyDeviceAliasFragment fragment = ModifyDeviceAliasFragment.newInstance(mDeviceBean);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_set_content, fragment);
        fragmentTransaction.addToBackStack("ModifyDeviceAliasFragment");
        fragmentTransaction.commit();
    }

    /**
     * The picker receives whatever mTTSResult holds at this moment, which is null if the TTS reply
     * has not arrived yet.
     */
    private void showTTSSelect() {
        TTSSelectFragment fragment = TTSSelectFragment.newInstance(mTTSResult);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_set_content, fragment);
        fragmentTransaction.addToBackStack("TTSSelectFragment");
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 100 carries the new device in "device_bean". It is bound through DCAPhone,
        // and only a failure is shown, as a toast.
        if (requestCode == REQUEST_CODE_ADDDEVICE && resultCode == 100) {
            DeviceBean deviceBean = (DeviceBean) data.getSerializableExtra("device_bean");
            handleAddDeviceSuccess(deviceBean);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleAddDeviceSuccess(DeviceBean deviceBean) {
        DCAPhone.getInstance().bindDevice(deviceBean, new DCAPhone.BindCallback() {
            @Override
            public void onSuccess(String result, DeviceBean bindDevice) {
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        });
    }

    private void getTTSInfo() {
        DeviceControl.getInstance().sendTTSGetInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered again on every resume because onPause clears it. While the
        // activity is paused, this activity does not receive DeviceControl updates.
        DeviceControl.getInstance().setControlUpdateListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeviceControl.getInstance().setControlUpdateListener(null);
    }

    @Override
    public void onVolumeUpdate(String volume) {

    }

    @Override
    public void onTTSGet(final TTSResultBean bean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvCurrentTTS.setText(bean.getCurrent().getLabel());
            }
        });
        mTTSResult = bean;
    }

    @Override
    public void onMusiclistUpdate(List<MusicBean> musiclist) {

    }

    @Override
    public void onMusicCurrentChange(MusicBean musicBean) {

    }

    /**
     * Copies the chosen voice's id and label into the stored current entry, so a reopened picker
     * shows the new choice. It needs onTTSGet to have stored a result first. A null bean changes
     * nothing.
     */
    public void refreshCurrentTTS(TTSBean bean) {
        if (bean != null) {
            mTvCurrentTTS.setText(bean.getLabel());
            TTSCurrentBean currentBean = mTTSResult.getCurrent();
            currentBean.setVoiceId(bean.getVoiceId());
            currentBean.setLabel(bean.getLabel());
            mTTSResult.setCurrent(currentBean);
        }
    }

    /**
     * Keeps the local bean in step with the new alias. It sets result 100 so that MainActivity
     * reloads its device list when this screen closes.
     */
    public void deviceNameChange(String alias) {
        mDeviceBean.setDeviceAlias(alias);
        mTvDeviceAlias.setText(alias);

        setResult(100);
    }

}
