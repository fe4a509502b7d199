/*
 * Lists nearby Wi-Fi access points whose SSID starts with a given prefix and hands the one the
 * user taps back to AddDeviceActivity as a new DeviceBean. While resumed, it listens for
 * scan-complete broadcasts. Each broadcast, and each resume that passes the location check,
 * rebuilds mDevices from the latest results and pushes that list to the adapter. Because the
 * adapter and the click handler share the same list, a tapped row maps straight to its ScanResult.
 */
package quavador.com.deviceassist.fragment;

import quavador.com.deviceassist.R;
import quavador.com.deviceassist.activity.AddDeviceActivity;
import quavador.com.deviceassist.adapter.WifiAdapter;
import quavador.com.deviceassist.bean.DeviceBean;
import quavador.com.deviceassist.bean.DeviceInfo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描设备热点页面
 */
public class DeviceScanFragment extends BaseFragment {
    private static final String ARG_DEVICE_SSID = "device_ssid";

    /**
     * 设备热点名称的前缀
     */
    private String mSsid;
    private WifiManager mWifiManager;
    private WifiAdapter mWifiAdapter;
    /**
     * Replaced with a new list on every refresh, never edited in place, and the same reference
     * goes to the adapter, so after each refresh row positions and this list agree.
     */
    private List<ScanResult> mDevices = new ArrayList<>();
    /**
     * Set after the first permission request, so a denial does not prompt again on every resume;
     * later resumes go on to scan.
     */
    private boolean mLocationAsked;

    /**
     * Rebuilds the list whenever the system reports new scan results; registered in onResume and
     * removed in onPause.
     */
    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showScanResults();
        }
    };

    public static DeviceScanFragment newInstance(String ssid, String param2) {
        DeviceScanFragment fragment = new DeviceScanFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_SSID, ssid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSsid = getArguments().getString(ARG_DEVICE_SSID);
        }
        mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_scan, container, false);
        initToolbar(true, view);
        ListView lvWifi = view.findViewById(R.id.lv_wifi);
        mWifiAdapter = new WifiAdapter(getActivity());
        lvWifi.setAdapter(mWifiAdapter);
        lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes mDevices directly, which works because showScanResults gave the
                // adapter this same list.
                ScanResult result = mDevices.get(position);
                DeviceInfo info = new DeviceInfo();
                // The access point's BSSID becomes the device's Wi-Fi MAC and its SSID the device
                // name; the Bluetooth MAC is left unset.
                info.setWifiMac(result.BSSID);
                DeviceBean bean = new DeviceBean();
                bean.setDeviceName(result.SSID);
                bean.setDeviceAlias(getString(R.string.device_type));
                bean.setDeviceType(getString(R.string.device_type));
                bean.setProductId(getString(R.string.device_product_id));
                bean.setDeviceInfo(info);
                ((AddDeviceActivity) getActivity()).deviceSelected(bean);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration pairs with the unregister in onPause, so it runs on every resume, even when
        // this resume returns early to ask for permission.
        getActivity().registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // 扫描结果需要定位权限；询问一次，回答后页面再次 onResume 时扫描
        if (!mLocationAsked && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mLocationAsked = true;
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        // startScan only begins a scan, so the immediate showScanResults shows the last known
        // results until the broadcast brings fresh ones.
        mWifiManager.startScan();
        showScanResults();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mScanReceiver);
    }

    /**
     * 只列出设备热点
     */
    private void showScanResults() {
        mDevices = new ArrayList<>();
        for (ScanResult result : mWifiManager.getScanResults()) {
            // SSID is checked for null before the prefix test; mSsid comes from the device_ssid
            // argument. With prefix "Dev", "Dev_12" is kept and "MyDev" is not.
            if (result.SSID != null && result.SSID.startsWith(mSsid)) {
                mDevices.add(result);
            }
        }
        mWifiAdapter.setData(mDevices);
        mWifiAdapter.notifyDataSetChanged();
    }
}
