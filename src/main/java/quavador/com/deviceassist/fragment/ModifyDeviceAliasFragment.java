package quavador.com.deviceassist.fragment;

import quavador.com.deviceassist.R;
import quavador.com.deviceassist.activity.DeviceSetActivity;
import quavador.com.deviceassist.bean.DeviceBean;
import quavador.com.deviceassist.dca.DCAPhone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 设备名称设置页面
 *
 */
public class ModifyDeviceAliasFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_DEVICE_BEAN = "device_bean";

    private DeviceBean mDeviceBean;
    private EditText mEtDeviceAlias;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param bean the device whose alias is edited.
     * @return A new instance of fragment ModifyDeviceAliasFragment.
     */
    public static ModifyDeviceAliasFragment newInstance(DeviceBean bean) {
        // The bean travels in the arguments Bundle, so it is restored with the fragment after
        // recreation; DeviceBean has to stay Serializable for putSerializable.
        ModifyDeviceAliasFragment fragment = new ModifyDeviceAliasFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE_BEAN, bean);
        fragment.setArguments(args);
        return fragment;
    }

    public ModifyDeviceAliasFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mDeviceBean stays null when no arguments were set; the OK button then only shows a
            // toast and sends nothing.
            mDeviceBean = (DeviceBean) getArguments().getSerializable(ARG_DEVICE_BEAN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_modify_device_alias, container, false);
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
        mEtDeviceAlias = view.findViewById(R.id.et_deice_alias);
        if (mDeviceBean != null) {
            mEtDeviceAlias.setText(mDeviceBean.getDeviceAlias());
        }
        TextView btnOk = view.findViewById(R.id.tv_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeviceBean != null) {
                    final String alias = mEtDeviceAlias.getText().toString();
                    // Empty input is rejected with a toast. Whitespace-only text still passes,
                    // because TextUtils.isEmpty checks only for null or zero length.
                    if (!TextUtils.isEmpty(alias)) {
                        final String oldAlias = mDeviceBean.getDeviceAlias();
                        //设置设备别名
                        mDeviceBean.setDeviceAlias(alias);
                        // The alias is written into the bean before bindDevice, so the bind
                        // request carries the new name. A failed bind puts the old alias back.
                        // The host is kept now, so that the answer still reaches it after the user
                        // has left this page. It must be DeviceSetActivity or this cast throws.
                        final DeviceSetActivity activity = (DeviceSetActivity) getActivity();
                        DCAPhone.getInstance().bindDevice(mDeviceBean, new DCAPhone.BindCallback() {
                            @Override
                            public void onSuccess(String message, DeviceBean bindBean) {
                                // The toast, back-stack pop and activity update are posted to the
                                // UI thread, since views may only be touched there.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A page that the user has left is not popped again.
                                        if (isAdded()) {
                                            showToast("修改成功");
                                            getFragmentManager().popBackStack();
                                        }
                                        activity.deviceNameChange(alias);
                                    }
                                });

                            }

                            @Override
                            public void onFailure(String message) {
                                mDeviceBean.setDeviceAlias(oldAlias);
                                activity.showToast(message);
                            }
                        });
                    } else {
                        showToast("请输入设备名称");
                    }
                } else {
                    showToast("设备信息为空");
                }

            }
        });
    }
}
