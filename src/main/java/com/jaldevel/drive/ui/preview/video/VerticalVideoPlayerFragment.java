/*
 * Fragment that plays a video in portrait in the layout's VastView, handing playback to
 * VerticalVideoPlayerPresenter and acting as its view. Presenter requests to show or hide progress
 * or to report an error become SafeHandler messages, and handleMessage applies them to the UI.
 * Playback starts only if a network is connected when the view is created; it pauses in onPause
 * and resumes in onResume. A PlayerFinishHandler registered with PerformanceTracker records event
 * 500, and if that event arrived, onDestroy opens the directory of the file named in the
 * activity's static media cursor.
 */
package com.jaldevel.drive.ui.preview.video;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jaldevel.drive.R;
import com.jaldevel.drive.base.utils.IEventHandler;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.util.SafeToast;
import com.jaldevel.drive.sns.util.SnsUtil;
import com.jaldevel.drive.sns.utils.SafeHandler;
import com.jaldevel.drive.ui.preview.PreviewNavigator;
import com.jaldevel.drive.ui.preview.video.presenter.VerticalVideoPlayerPresenter;
import com.jaldevel.drive.ui.preview.video.view.IVerticalVideoPlayerView;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.media.vast.VastView;

/**
 * 竖屏播放
 */
public class VerticalVideoPlayerFragment extends BaseFragment
        implements View.OnClickListener, SafeHandler.IHandlerHost,
        IVerticalVideoPlayerView {
    public static final String TAG = "VerticalVideoPlayerFragment";
    /**
     * Message codes sent through mSafeHandler and handled in handleMessage.
     */
    public static final int MSG_SHOW_PROGRESS = 0;
    public static final int MSG_HIDE_PROGRESS = 1;
    public static final int MSG_SHOW_ERROR = 2;

    private Context mContext;

    private SafeHandler mSafeHandler;
    private VerticalVideoPlayerPresenter mVerticalVideoPlayerPresenter;

    private VastView mVastView;
    private ProgressBar mProgressBar;
    private PlayerFinishHandler playerFinishHandler;

    /**
     * Set only by PlayerFinishHandler on event 500, and read in onDestroy to decide whether to
     * navigate to the file's directory.
     */
    private boolean isNeedTargetWhenFinish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity and is used for the error toast in
        // handleMessage.
        mContext = getActivity().getApplicationContext();
        mSafeHandler = new SafeHandler(this);
        mVerticalVideoPlayerPresenter = new VerticalVideoPlayerPresenter(this);
        playerFinishHandler = new PlayerFinishHandler();
        PerformanceTracker.tracker.register(playerFinishHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_failed, null, false);

        mVastView = view.findViewById(R.id.vast_media);
        mProgressBar = view.findViewById(R.id.video_player_loading_progress);

        // Without a network the player is neither initialized nor started here; the activity shows
        // the no-network toast.
        if (SnsUtil.networkUtils.isNetworkConnected(getActivity().getApplicationContext())) {
            // 检测到网络可用后，才开始初始化播放器
            mVerticalVideoPlayerPresenter.initPlayer();
            mVerticalVideoPlayerPresenter.start();
        }

        return view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public VastView getVastView() {
        return mVastView;
    }

    @Override
    public void showProgressView() {
        // mSafeHandler is null after onDestroy, so these requests become no-ops once the fragment
        // is destroyed.
        if (mSafeHandler != null) {
            mSafeHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }
    }

    @Override
    public void hideProgressView() {
        if (mSafeHandler != null) {
            mSafeHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }
    }

    @Override
    public void showError() {
        if (mSafeHandler != null) {
            mSafeHandler.sendEmptyMessage(MSG_SHOW_ERROR);
        }
    }

    @Override
    public void finishPlayerActivity() {
        // activity 可能为空会导致 crash 崩溃
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVerticalVideoPlayerPresenter != null) {
            mVerticalVideoPlayerPresenter.stopPlay();
            mVerticalVideoPlayerPresenter.onDestroy();
        }
        if (mSafeHandler != null) {
            // Drops pending progress and error messages so they cannot reach the views after
            // destruction.
            mSafeHandler.removeCallbacksAndMessages(null);
            mSafeHandler = null;
        }
        //处理视频播放完成或出错之后的操作：回跳到文件所在目录
        if (isNeedTargetWhenFinish && VerticalVideoPlayerActivity.mMediaSourceInfo != null) {
            Cursor mediaCursor = VerticalVideoPlayerActivity.mMediaSourceInfo.mCursor;
            // Only the first cursor row is used: its serverPath column becomes the CloudFile whose
            // directory is opened, and an empty cursor skips navigation.
            if (mediaCursor != null && mediaCursor.moveToFirst()) {
                String targetFilePath = mediaCursor.getString(mediaCursor.getColumnIndex("serverPath"));
                new PreviewNavigator().openDirActivityByTargetFile(getActivity(), new CloudFile(targetFilePath));
            }
        }
        // Pairs with the registration in onCreate.
        PerformanceTracker.tracker.unregister(playerFinishHandler);
        playerFinishHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Plays only when not already playing, the reverse of the check in onPause.
        if (!mVerticalVideoPlayerPresenter.isPlaying()) {
            mVerticalVideoPlayerPresenter.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVerticalVideoPlayerPresenter.isPlaying()) {
            mVerticalVideoPlayerPresenter.pausePlayer();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_PROGRESS:
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case MSG_HIDE_PROGRESS:
                mProgressBar.setVisibility(View.GONE);
                break;
            case MSG_SHOW_ERROR:
                SafeToast.makeText(mContext, R.string.toast_play_fail, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    class PlayerFinishHandler implements IEventHandler {

        PlayerFinishHandler() {
        }

        @Override
        public boolean shouldHandle(int eventCode) {
            // Accepts only event 500, and handleMessage checks the same code again before setting
            // the flag.
            return eventCode == 500;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 500) {
                isNeedTargetWhenFinish = true;
            }
        }
    }
}
