/*
 * Hosts the portrait video view and ties it to VideoPlayerController. The controller drives
 * playback and calls back through IVerticalVideoPlayerView to show or hide the progress bar,
 * report an error or close the activity. Those callbacks post messages to a SafeHandler, and
 * handleMessage applies them to the views. The player follows the fragment lifecycle: paused in
 * onPause, resumed in onResume, and stopped and destroyed in onDestroy. Event 500 from
 * MessageDispatcher.actionTracker sets a flag that makes onDestroy open the parent folder of the
 * first file in the shared video source.
 */
package com.cyviren.compass.ui.preview.video;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.util.SafeToast;
import com.media.vast.VastView;
import com.cyviren.compass.base.utils.IEventHandler;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.sns.util.NotificationHelper;
import com.cyviren.compass.sns.utils.SafeHandler;
import com.cyviren.compass.ui.preview.OpenFileHelper;
import com.cyviren.compass.ui.preview.video.presenter.VideoPlayerController;
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo;
import com.cyviren.compass.ui.preview.video.view.IVerticalVideoPlayerView;
import com.cyviren.compass.ui.widget.BaseFragment;

/**
 * 竖屏播放模式主 Fragment
 */
public class VerticalVideoPlayerFragment extends BaseFragment implements SafeHandler.IHandlerHost, View.OnClickListener,
        IVerticalVideoPlayerView {

    public static final String TAG = "VerticalVideoPlayerFragment";
    public static final int MSG_SHOW_PROGRESS   = 0;
    public static final int MSG_HIDE_PROGRESS   = 1;
    public static final int MSG_SHOW_ERROR      = 2;

    private Context                  mContext;
    private VastView                 mVastView;
    private ProgressBar              mProgressBar;
    private VideoPlayerController    mVerticalVideoPlayerPresenter;
    private SafeHandler              mSafeHandler;
    private PlayerFinishHandler playerFinishHandler;
    /**
     * Set by PlayerFinishHandler and read in onDestroy.
     */
    private boolean                  isNeedTargetWhenFinish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context serves the toasts in handleMessage, so they do not depend on the
        // activity still being alive.
        mContext = getActivity().getApplicationContext();
        mSafeHandler = new SafeHandler(this);
        mVerticalVideoPlayerPresenter = new VideoPlayerController(this);
        playerFinishHandler= new PlayerFinishHandler();
        // Registered here and unregistered at the end of onDestroy.
        MessageDispatcher.actionTracker.registerHandler(playerFinishHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.vertical_video_player_view, null, false);
        mVastView = (VastView) view.findViewById(R.id.video_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.status_pb);

        // The player is created and started only when there is a network connection; otherwise
        // nothing plays from here.
        if (NotificationHelper.snsNetworkChecker.isConnected(getActivity().getApplicationContext())) {
            mVerticalVideoPlayerPresenter.createPlayer();
            mVerticalVideoPlayerPresenter.startPlayback();
        }
        return view;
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
                SafeToast.makeText(mContext, R.string.player_error_when_play, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public VastView getVastView() {
        return mVastView;
    }

    @Override
    public void showProgressView() {
        // mSafeHandler is null after onDestroy, so this and the other view callbacks are dropped
        // once the fragment is destroyed.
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
        // A callback can arrive after detach or while the activity is finishing, so finish is
        // called only when attached and not already finishing.
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped before it is destroyed. Pending messages are then cleared so
        // handleMessage cannot touch the views after destruction.
        if(mVerticalVideoPlayerPresenter != null) {
            mVerticalVideoPlayerPresenter.stopPlayer();
            mVerticalVideoPlayerPresenter.destroyPlayer();
        }
        if (mSafeHandler != null) {
            mSafeHandler.removeCallbacksAndMessages(null);
            mSafeHandler = null;
        }

        if(isNeedTargetWhenFinish) {
            VideoSourceInfo videoSourceInfo = VerticalVideoPlayerActivity.mMediaSourceInfo;
            if(videoSourceInfo == null) {
                return;
            }
            Cursor cursor = videoSourceInfo.cursor;
            if(cursor == null) {
                return;
            }
            // Only the first row's path is used, and OpenFileHelper opens the folder that contains
            // that file.
            if(cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex("serverPath"));
                CloudFile cloudFile = new CloudFile(path);
                OpenFileHelper fileOperator = new OpenFileHelper();
                fileOperator.openParentDir(getActivity(), cloudFile);
            }
        }

        MessageDispatcher.actionTracker.unregisterHandler(playerFinishHandler);
        playerFinishHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumePlayer runs only when not playing and pausePlayer only when playing, so each
        // lifecycle step changes state at most once.
        if(!mVerticalVideoPlayerPresenter.isPlaying()) {
            mVerticalVideoPlayerPresenter.resumePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mVerticalVideoPlayerPresenter.isPlaying()) {
            mVerticalVideoPlayerPresenter.pausePlayer();
        }
    }

    @Override
    public void onClick(View v) {

    }

    // Event 500 asks to locate the played file once the player is closed
    class PlayerFinishHandler implements IEventHandler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            // canHandle already filters for 500; the check is repeated here before the flag is
            // set.
            if (msg.what == 500) {
                isNeedTargetWhenFinish = true;
            }
        }

        @Override
        public boolean canHandle(int eventId) {
            return eventId == 500;
        }
    }
}
