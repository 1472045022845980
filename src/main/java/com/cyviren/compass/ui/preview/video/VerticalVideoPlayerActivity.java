/*
 * Opens the portrait-mode player in two stages. The static starter first has
 * DynamicPlayerSoManager load the player's native libraries, then stores the video source in a
 * static field and starts this activity, which hosts a VerticalVideoPlayerFragment. The source
 * travels through mMediaSourceInfo rather than the Intent, and each successful start replaces it.
 * Lifecycle callbacks pass any Throwable to GaeaExceptionCatcher instead of letting it propagate.
 */
package com.cyviren.compass.ui.preview.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.util.SafeToast;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.DynamicPlayerSoManager;
import com.cyviren.compass.DynamicSoLoadListener;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.sns.util.NotificationHelper;
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo;
import com.cyviren.compass.ui.widget.LoadingDialog;

import org.jetbrains.annotations.Nullable;

/**
 * 竖屏播放模式启动页
 */
public class VerticalVideoPlayerActivity extends BaseActivity {
    /**
     * Set only after the libraries have loaded, right before the activity starts.
     * VerticalVideoPlayerFragment reads it in onDestroy.
     */
    public static VideoSourceInfo mMediaSourceInfo;
    private VerticalVideoPlayerFragment mFragment;

    public static void startVerticalVideoPlayerActivity(Context context, VideoSourceInfo mediaSourceInfo) {
        Dialog loadingDialog = null;
        // The blocking loading dialog is shown only for an Activity context, since a dialog needs
        // an activity window. Other contexts load with no dialog.
        if (context instanceof Activity) {
            loadingDialog = LoadingDialog.build(context, context.getString(R.string.player_module_so_loading));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
        final Dialog finalLoadingDialog = loadingDialog;
        DynamicPlayerSoManager.Companion.getInstance(context).loadPlayerSo(VerticalVideoPlayerActivity.class.getSimpleName(),
                new DynamicSoLoadListener() {
                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        // On failure the dialog is closed and the player is not opened.
                        if (finalLoadingDialog != null) {
                            finalLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onLoaded() {
                        if (finalLoadingDialog != null) {
                            finalLoadingDialog.dismiss();
                        }
                        // The source is stored before startActivity so it is in place when the new
                        // activity reads it.
                        mMediaSourceInfo = mediaSourceInfo;
                        Intent intent = new Intent(context, VerticalVideoPlayerActivity.class);
                        // Starting an activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Errors in lifecycle callbacks are reported instead of crashing the app
        try {
            super.onCreate(savedInstanceState);
            initFragment();
            // A missing network only shows a toast; the activity stays open.
            if(!NotificationHelper.snsNetworkChecker.isConnected(getApplicationContext())) {
                SafeToast.makeText(this, R.string.player_network_connect_error, Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager restores the fragment under its tag, so it is
        // reused rather than added twice.
        mFragment = (VerticalVideoPlayerFragment) fragmentManager.findFragmentByTag(VerticalVideoPlayerFragment.TAG);
        if (mFragment != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mFragment = new VerticalVideoPlayerFragment();
        transaction.add(R.id.vertical_videoplayer_fragment, mFragment, VerticalVideoPlayerFragment.TAG);
        // commitAllowingStateLoss lets the add run even after state has been saved; the add may
        // then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
