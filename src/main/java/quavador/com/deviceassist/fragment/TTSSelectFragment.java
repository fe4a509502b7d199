/*
 * Lists the TTS voices from the TTSResultBean passed in and marks the current one. A tapped voice
 * is applied on the device at once through DeviceControl.sendTTSSet. When the user goes back, the
 * adapter's selection is given to the host DeviceSetActivity before the base class handles the
 * back press.
 */
package quavador.com.deviceassist.fragment;

import quavador.com.deviceassist.R;
import quavador.com.deviceassist.activity.DeviceSetActivity;
import quavador.com.deviceassist.adapter.TTSAdapter;
import quavador.com.deviceassist.bean.TTSResultBean;
import quavador.com.deviceassist.dca.DeviceControl;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * TTS选择页面
 *
 */
public class TTSSelectFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_TTS_RESULT = "tts_result_bean";

    private TTSResultBean mTTSResult;
    private RecyclerView mRvTTS;
    private TTSAdapter mTTSAdapter;

    public TTSSelectFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param resultBean all TTS voices and the current one.
     * @return A new instance of fragment TTSSelectFragment.
     */
    public static TTSSelectFragment newInstance(TTSResultBean resultBean) {
        TTSSelectFragment fragment = new TTSSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TTS_RESULT, resultBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTTSResult = (TTSResultBean) getArguments().getSerializable(ARG_TTS_RESULT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tts_select, container, false);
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
        mRvTTS = view.findViewById(R.id.rv_tts_list);
        mTTSAdapter = new TTSAdapter(getActivity());
        // Without arguments mTTSResult stays null, setData is not called here, and the list shows
        // whatever the adapter starts with.
        if (mTTSResult != null) {
            mTTSAdapter.setData(mTTSResult.getTotal());//设置所有TTS列表
            mTTSAdapter.setCurrentTTS(mTTSResult.getCurrent());//设置当前选中的TTS
        }
        mRvTTS.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvTTS.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        mRvTTS.setAdapter(mTTSAdapter);
        mTTSAdapter.notifyDataSetChanged();

        mTTSAdapter.setOnItemClickListener(new TTSAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The row is marked before the command is sent, and each tap sends at once, so
                // tapping three voices in turn sends three commands.
                mTTSAdapter.setSelectIndex(position);
                // position indexes getTotal(), the same list that setData handed to the adapter.
                DeviceControl.getInstance().sendTTSSet(mTTSResult.getTotal().get(position));
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // The cast throws ClassCastException if the host is any other activity.
        DeviceSetActivity activity = (DeviceSetActivity) getActivity();
        // The selection is reported on every back press, whether or not a voice was tapped.
        activity.refreshCurrentTTS(mTTSAdapter.getCurrentSelect());
        return super.onBackPressed();
    }
}
