package quavador.com.deviceassist.fragment;

import quavador.com.deviceassist.R;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * 配网设置之前 页面
 *
 */
public class StartConnectFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_DEVICE_TYPE = "device_type";
    private static final String ARG_DEVICE_SSID = "device_ssid";

    /**
     * mDeviceType is shown as the title. mDeviceSsid is passed on to DeviceScanFragment.
     */
    private String mDeviceType;
    private String mDeviceSsid;

    public StartConnectFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param deviceType the device type, shown as the title.
     * @param deviceSsid the prefix of the device's hotspot name.
     * @return A new instance of fragment StartConnectFragment.
     */
    public static StartConnectFragment newInstance(String deviceType, String deviceSsid) {
        StartConnectFragment fragment = new StartConnectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_TYPE, deviceType);
        args.putString(ARG_DEVICE_SSID, deviceSsid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDeviceType = getArguments().getString(ARG_DEVICE_TYPE);
            mDeviceSsid = getArguments().getString(ARG_DEVICE_SSID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_start_connect, container, false);
        initToolbar(true, view);
        initUI(view);
        return view;
    }

    /**
     * 初始化UI
     *
     * @param view
     */
    private void initUI(View view) {
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // A null device type gives an empty title, since TextView shows null text as empty.
        tvTitle.setText(mDeviceType);
        Button btnStart = view.findViewById(R.id.btn_start_config);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceScanFragment fragment = DeviceScanFragment.newInstance(mDeviceSsid,"");
                // The activity's fragment manager is used, not a child manager, so the scan page
                // goes into the activity's fragment_content container.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // add, not replace, keeps this page under the scan page. The back-stack entry lets
                // Back remove the scan page and show this one again.
                fragmentTransaction.add(R.id.fragment_content, fragment);
                fragmentTransaction.addToBackStack("DeviceScanFragment");
                fragmentTransaction.commit();
            }
        });
    }
}
