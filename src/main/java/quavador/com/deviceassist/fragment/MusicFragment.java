/*
 * Shows a speaker's music state and sends playback commands to it through the DeviceControl
 * singleton. onCreateView builds the views and adapter, registers the fragment as the control
 * listener and asks for the music data. The song title, cover, volume and list are filled only
 * from the OnControlUpdate callbacks, and each callback moves its view work onto the UI thread.
 * Clicks and the volume bar go the other way, calling DeviceControl send methods. The fragment is
 * the listener from view creation until onPause, and again from each onResume.
 */
package quavador.com.deviceassist.fragment;

import quavador.com.deviceassist.R;
import quavador.com.deviceassist.adapter.MusicAdapter;
import quavador.com.deviceassist.bean.MusicBean;
import quavador.com.deviceassist.bean.TTSResultBean;
import quavador.com.deviceassist.dca.DeviceControl;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 音乐Fragment
 * 展示音乐播放状态和音乐播放列表
 *
 */
public class MusicFragment extends BaseFragment implements View.OnClickListener, DeviceControl.OnControlUpdate {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private ViewGroup mLayoutExpand;
    private ViewGroup mLayoutShrink;
    private TextView mTvMusicNameTitle;
    private TextView mTvMusicName;
    private TextView mTvSinger;
    private ImageView mIvShrink;
    private TextView mTvFavourite;
    private ImageView mIvThumbnail;
    private TextView mTvVolumeUp;
    private TextView mTvVolumeDown;
    private SeekBar mSbVolume;
    private ImageView mIvType;
    private ImageView mIvPre;
    private ImageView mIvNext;
    private ImageView mIvPlayPause;
    private ImageView mIvNext2;
    private ImageView mIvPlayPause2;
    private ImageView mIvList;
    private ViewGroup mLayoutMusicList;
    private TextView mTvMusiclistClose;
    private RecyclerView mRvMusics;
    private MusicAdapter mMusicAdapter;
    /**
     * Kept only here and never read back from the device, so each new instance starts at sequence
     * mode and the first press of the mode button sends the mode after it.
     */
    private int currentMode = DeviceControl.PLAYCONTROL_MODE_SEQUENCE;
    /**
     * Whether the speaker was last told to play; the play/pause buttons send the opposite.
     */
    private boolean playing = false;

    public MusicFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MusicFragment.
     */
    public static MusicFragment newInstance(String param1, String param2) {
        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_music, container,
                false);
        // Views and the adapter are created before the music request goes out.
        initUI(view);
        //获取数据
        initData();

        return view;
    }

    /**
     * 拉取数据
     */
    private void initData() {
        // This call only sends the request. The screen is filled solely from the OnControlUpdate
        // callbacks below, registered first so that a quick reply is not lost before onResume.
        DeviceControl.getInstance().setControlUpdateListener(this);
        DeviceControl.getInstance().sendMusicGet();
    }

    /**
     * 初始化UI
     *
     * @param view
     */
    private void initUI(View view) {
        mLayoutExpand = view.findViewById(R.id.layout_expand);
        mLayoutShrink = view.findViewById(R.id.layout_shrink);
        mTvMusicNameTitle = view.findViewById(R.id.tv_music_name_title);
        mTvMusicName = view.findViewById(R.id.tv_music_name);
        mTvSinger = view.findViewById(R.id.tv_singer);
        mIvShrink = view.findViewById(R.id.iv_shrink);
        mTvFavourite = view.findViewById(R.id.tv_favorite);
        mIvThumbnail = view.findViewById(R.id.iv_thumbnail);
        mTvVolumeUp = view.findViewById(R.id.tv_volume_up);
        mTvVolumeDown = view.findViewById(R.id.tv_volume_down);
        mSbVolume = view.findViewById(R.id.sb_volume);
        mIvType = view.findViewById(R.id.iv_type);
        mIvPre = view.findViewById(R.id.iv_pre);
        mIvNext = view.findViewById(R.id.iv_next);
        mIvPlayPause = view.findViewById(R.id.iv_play_pause);
        mIvNext2 = view.findViewById(R.id.iv_next2);
        mIvPlayPause2 = view.findViewById(R.id.iv_play_pause2);
        mIvList = view.findViewById(R.id.iv_list);
        mTvMusiclistClose = view.findViewById(R.id.tv_musiclist_close);
        mRvMusics = view.findViewById(R.id.rv_musiclist);
        mLayoutMusicList = view.findViewById(R.id.layout_music_list);

        // Every clickable view shares this fragment as its listener, and onClick tells them apart
        // by view id; the compact bar is itself clickable and opens the full player.
        mLayoutShrink.setOnClickListener(this);
        mIvShrink.setOnClickListener(this);
        mTvFavourite.setOnClickListener(this);
        mTvVolumeUp.setOnClickListener(this);
        mTvVolumeDown.setOnClickListener(this);
        mIvType.setOnClickListener(this);
        mIvPre.setOnClickListener(this);
        mIvNext.setOnClickListener(this);
        mIvPlayPause.setOnClickListener(this);
        mIvNext2.setOnClickListener(this);
        mIvPlayPause2.setOnClickListener(this);
        mIvList.setOnClickListener(this);
        mTvMusiclistClose.setOnClickListener(this);

        //初始化音量调节功能
        mSbVolume.setMax(DeviceControl.MAX_VOLUME);
        // onProgressChanged and onStartTrackingTouch do nothing, so a drag sends one volume
        // command when the finger lifts. Calls to setProgress from onVolumeUpdate or the volume
        // buttons send nothing back to the device.
        mSbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Progress runs from 0 to the MAX_VOLUME set above, so the value sent stays in that
            // range.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //发送音量设置指令
                DeviceControl.getInstance().sendVolumeValue(seekBar.getProgress());
            }
        });

        mMusicAdapter = new MusicAdapter(getActivity());
        mRvMusics.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvMusics.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        mRvMusics.setAdapter(mMusicAdapter);
        // The adapter has no rows yet; the list arrives later through onMusiclistUpdate.
        mMusicAdapter.notifyDataSetChanged();
        mMusicAdapter.setOnItemClickListener(new MusicAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // position indexes the adapter's current data, which is the list last passed to
                // onMusiclistUpdate.
                MusicBean bean = mMusicAdapter.getData().get(position);
                //发送音乐播放指令
                DeviceControl.getInstance().sendMusicPlay(bean);
                // A tapped song counts as playing, so the next play/pause press sends pause. The
                // row is highlighted at once, without waiting for onMusicCurrentChange.
                playing = true;
                mMusicAdapter.setCurrentPlay(bean);
            }

            @Override
            public void onFavouriteClick(int position) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The compact bar opens the full player; the shrink arrow returns to the bar and also
            // closes the song list.
            case R.id.layout_shrink:
                showExpand();
                break;
            case R.id.iv_shrink:
                showShrink();
                break;
            case R.id.tv_favorite:
                // Collects whichever song setCurrentPlay last recorded, from either a list tap or
                // a device update.
                DeviceControl.getInstance().sendMusicCollect(mMusicAdapter.getCurrentPlay());
                break;
            case R.id.tv_volume_up:
                DeviceControl.getInstance().sendVolumeUp();
                // The bar takes the volume that DeviceControl holds right after the command is
                // sent, not a reply from the device; a later onVolumeUpdate sets it again.
                mSbVolume.setProgress(DeviceControl.getInstance().getVolume());
                break;
            case R.id.tv_volume_down:
                DeviceControl.getInstance().sendVolumeDown();
                mSbVolume.setProgress(DeviceControl.getInstance().getVolume());
                break;
            case R.id.iv_type:
                changePlayMode();
                break;
            case R.id.iv_pre:
                DeviceControl.getInstance().sendPlayCommand(DeviceControl.PLAYCONTROL_CHANGE_PREV);
                break;
            // The compact bar and the full player each have next and play/pause buttons, and each
            // pair shares one case here, so both play/pause buttons use the one playing flag.
            case R.id.iv_next2:
            case R.id.iv_next:
                DeviceControl.getInstance().sendPlayCommand(DeviceControl.PLAYCONTROL_CHANGE_NEXT);
                break;
            case R.id.iv_play_pause2:
            case R.id.iv_play_pause:
                // Sends pause when playing is true and resume when it is false, then flips the
                // flag. Starting from false, the first press sends resume and the second sends
                // pause. Device updates never change the flag.
                DeviceControl.getInstance().sendPlayCommand(playing
                        ? DeviceControl.PLAYCONTROL_STATE_PAUSE : DeviceControl.PLAYCONTROL_STATE_RESUME);
                playing = !playing;
                break;
            case R.id.iv_list:
                showMusicList();
                break;
            case R.id.tv_musiclist_close:
                hideMusicList();
                break;
        }
    }

    /**
     * 改变播放模式
     */
    public void changePlayMode() {
        // Each press moves to the next int value, and the value after PLAYCONTROL_MODE_LOOP wraps
        // to PLAYCONTROL_MODE_SEQUENCE. A value in between that matches no case below is still
        // sent, only without a toast.
        currentMode++;
        if (currentMode > DeviceControl.PLAYCONTROL_MODE_LOOP) {
            //超过最大播放模式，则重置为最小播放模式
            currentMode = DeviceControl.PLAYCONTROL_MODE_SEQUENCE;
        }
        // The mode goes through the same sendPlayCommand used for previous, next, pause and
        // resume.
        DeviceControl.getInstance().sendPlayCommand(currentMode);
        switch (currentMode) {
            case DeviceControl.PLAYCONTROL_MODE_SEQUENCE:
                showToast("顺序播放");
                break;
            case DeviceControl.PLAYCONTROL_MODE_RANDOM:
                showToast("随机播放");
                break;
            case DeviceControl.PLAYCONTROL_MODE_SINGLE:
                showToast("单曲循环");
                break;
            case DeviceControl.PLAYCONTROL_MODE_LOOP:
                showToast("列表循环");
                break;
        }
    }

    private void showExpand() {
        mLayoutShrink.setVisibility(View.GONE);
        mLayoutExpand.setVisibility(View.VISIBLE);
    }

    private void showShrink() {
        mLayoutShrink.setVisibility(View.VISIBLE);
        mLayoutExpand.setVisibility(View.GONE);
        // Closing the list here means the full player always reopens with the list hidden.
        hideMusicList();
    }

    private void showMusicList() {
        mLayoutMusicList.setVisibility(View.VISIBLE);
    }

    private void hideMusicList() {
        mLayoutMusicList.setVisibility(View.GONE);
    }

    /**
     * 音量推送
     *
     * @param volume
     */
    @Override
    public void onVolumeUpdate(final String volume) {
        // Device callbacks hand their view updates to the UI thread through the host activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The volume arrives as text, and Integer.valueOf throws NumberFormatException
                // when it is not a whole number. A value above MAX_VOLUME shows as a full bar,
                // because the SeekBar clamps progress to its max.
                mSbVolume.setProgress(Integer.valueOf(volume));
            }
        });
    }

    @Override
    public void onTTSGet(TTSResultBean bean) {

    }

    /**
     * 音乐播放列表更新
     *
     * @param musiclist
     */
    @Override
    public void onMusiclistUpdate(final List<MusicBean> musiclist) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The whole list is handed to the adapter and every row is redrawn, not only the
                // rows that changed.
                mMusicAdapter.setData(musiclist);
                mMusicAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onMusicCurrentChange(final MusicBean musicBean) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null song leaves the title, singer, cover and highlight as they were.
                if (musicBean != null) {
                    //设置音乐名
                    mTvMusicNameTitle.setText(musicBean.getTitle());
                    mTvMusicName.setText(musicBean.getTitle());
                    //设置演唱者
                    mTvSinger.setText(musicBean.getSubTitle());
                    // The device's current song replaces any highlight set earlier by a list tap.
                    mMusicAdapter.setCurrentPlay(musicBean);

                    //设置图片
                    if (!TextUtils.isEmpty(musicBean.getImageUrl())) {
                        // A null or empty URL skips loading, so the previous cover stays on
                        // screen.
                        Picasso.with(getActivity()).load(musicBean.getImageUrl()).into(mIvThumbnail);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again after onPause cleared the listener. Updates sent while paused are not
        // requested again, because sendMusicGet runs only from onCreateView.
        DeviceControl.getInstance().setControlUpdateListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // With no listener, callbacks cannot reach this page's views while it is not in front.
        DeviceControl.getInstance().setControlUpdateListener(null);
    }

}
