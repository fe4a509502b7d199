/*
 * Home screen that lists the user's devices from DCAPhone and opens the other screens.
 * refreshDeviceList fills mDevicesData and the adapter, and it shows an empty-state layout when
 * there are no devices. Taps open the info, settings, chat or skills screen, passing the bean in
 * "device_bean". Screens started for a result report back with code 100. From MeActivity it means
 * logout and opens LoginActivity; from AddDeviceActivity it carries a device to bind; from
 * DeviceSetActivity it asks for a reload.
 */
package quavador.com.deviceassist.activity;

import quavador.com.deviceassist.R;
import quavador.com.deviceassist.adapter.DevicesAdapter;
import quavador.com.deviceassist.bean.DeviceBean;
import quavador.com.deviceassist.dca.DCAPhone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * These request codes tell onActivityResult which screen returned. Each one pairs with result
     * code 100 but gives it a different meaning.
     */
    private static final int REQUEST_CODE_ME = 1002;
    private static final int REQUEST_CODE_DEVICESET = 1004;
    private static final int REQUEST_CODE_ADDDEVICE = 1003;
    public static final String TAG = "MainActivity";

    private RelativeLayout mLayoutNoDevice;
    private RecyclerView mRvDevices;
    private DevicesAdapter mAdapter;
    /**
     * The same list is handed to the adapter, so a click position indexes it directly. It is null
     * after a failed query.
     */
    private List<DeviceBean> mDevicesData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initToolbar();
        initUI();
        refreshDeviceList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    private void initUI() {
        mLayoutNoDevice = findViewById(R.id.layout_no_device);
        mRvDevices = findViewById(R.id.rv_devices);
        mAdapter = new DevicesAdapter(this);
        mRvDevices.setAdapter(mAdapter);
        mRvDevices.setLayoutManager(new LinearLayoutManager(this));

        mRvDevices.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter.setOnItemClickListener(new DevicesAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // A tap on the row body opens the read-only info screen. The position indexes
                // mDevicesData, which must match the list the adapter shows.
                Intent intent = new Intent(mContext, DeviceInfoActivity.class);
                intent.putExtra("device_bean", mDevicesData.get(position));
                startActivity(intent);
            }

            @Override
            public void onSubClick(int btnId, int position) {
                // Only the settings screen is started for a result, because its code 100 reloads
                // the list. Chat and skills return nothing that this activity reads.
                switch (btnId) {
                    case R.id.btn_setting:
                        Intent intent = new Intent(mContext, DeviceSetActivity.class);
                        intent.putExtra("device_bean", mDevicesData.get(position));
                        startActivityForResult(intent, REQUEST_CODE_DEVICESET);
                        break;
                    case R.id.btn_chat:
                        Intent intent2 = new Intent(mContext, ChatActivity.class);
                        intent2.putExtra("device_bean", mDevicesData.get(position));
                        startActivity(intent2);
                        break;
                    case R.id.btn_skills:
                        Intent intent3 = new Intent(mContext, SkillsActivity.class);
                        intent3.putExtra("device_bean", mDevicesData.get(position));
                        startActivity(intent3);
                        break;
                }
            }
        });
    }

    /**
     * The call is asynchronous: the callback replaces the list and posts the view update to the UI
     * thread. An empty or null result shows the no-device layout, and the adapter still receives
     * the list so that stale rows are cleared.
     */
    private void refreshDeviceList() {

        DCAPhone.getInstance().queryDevices(new DCAPhone.QueryCallback() {
            @Override
            public void onSuccess(List<DeviceBean> devices) {
                // The list is assigned before posting, so the runnable reads the new one. On
                // failure the list is cleared inside the runnable instead.
                mDevicesData = devices;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDevicesData == null || mDevicesData.size() == 0) {
                            mLayoutNoDevice.setVisibility(View.VISIBLE);
                        } else {
                            mLayoutNoDevice.setVisibility(View.GONE);
                        }
                        mAdapter.setData(mDevicesData);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDevicesData = null;
                        mAdapter.setData(mDevicesData);
                        mAdapter.notifyDataSetChanged();
                        mLayoutNoDevice.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_add) {
            Intent intent = new Intent(this, AddDeviceActivity.class);
            startActivityForResult(intent, REQUEST_CODE_ADDDEVICE);
        }

        // Returns true for every item, so no selection is passed on to the superclass.
        return true;
    }

    public void onUserClick(View view) {
        Intent intent = new Intent(this, MeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ME);
    }

    public void onAddClick(View view) {
        Intent intent = new Intent(this, AddDeviceActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADDDEVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 100 from MeActivity means the user logged out. The login screen is opened and this one
        // is finished, so Back does not return to the list.
        if (requestCode == REQUEST_CODE_ME && resultCode == 100) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (requestCode == REQUEST_CODE_ADDDEVICE && resultCode == 100) {
            DeviceBean deviceBean = (DeviceBean) data.getSerializableExtra("device_bean");
            handleAddDeviceSuccess(deviceBean);
        } else if (requestCode == REQUEST_CODE_DEVICESET && resultCode == 100) {
            refreshDeviceList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The list is reloaded only after the bind succeeds. A failure leaves the list as it was and
     * shows the error.
     */
    private void handleAddDeviceSuccess(DeviceBean deviceBean) {

        DCAPhone.getInstance().bindDevice(deviceBean, new DCAPhone.BindCallback() {
            @Override
            public void onSuccess(String result, DeviceBean bindDevice) {
                refreshDeviceList();
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        });
    }

}
