/*
 * Activity that hosts a single VerticalVideoPlayerFragment. startVerticalVideoPlayerActivity waits
 * for DynamicSoLoader2 to load, showing a loading dialog meanwhile. It then stores the media in
 * the static mMediaSourceInfo and launches the activity, and the fragment reads that static field
 * when it is destroyed. The lifecycle overrides pass any Throwable to GaeaExceptionCatcher instead
 * of letting it propagate.
 */
package com.jaldevel.drive.ui.preview.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.DynamicSoLoadListener;
import com.jaldevel.drive.DynamicSoLoader2;
import com.jaldevel.drive.R;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.util.SafeToast;
import com.jaldevel.drive.sns.util.SnsUtil;
import com.jaldevel.drive.ui.preview.video.source.MediaSourceInfo;
import com.jaldevel.drive.ui.widget.LoadingDialog;

public class VerticalVideoPlayerActivity extends BaseActivity {

    private VerticalVideoPlayerFragment mFragment;
    /**
     * Hand-off slot written just before launch and read by VerticalVideoPlayerFragment; it is
     * shared across the process, so a second launch overwrites the first.
     */
    public static MediaSourceInfo mMediaSourceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Throwable, including one from super.onCreate, goes to GaeaExceptionCatcher; a
        // missing network only shows a toast, and the fragment is still added.
        try {
            super.onCreate(savedInstanceState);
            initFragment();
            if (!SnsUtil.networkUtils.isNetworkConnected(getApplicationContext())) {
                SafeToast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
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

    @Override
    protected void initView() {

    }

    public static void startVerticalVideoPlayerActivity(Context context, MediaSourceInfo mediaInfo) {
        Dialog loadingDialog = null;
        // A dialog needs an Activity window, so a non-Activity context proceeds without one; the
        // dialog is not cancelable, so the user cannot dismiss it before loading finishes.
        if (context instanceof Activity) {
            loadingDialog = LoadingDialog.build(context, context.getString(R.string.loading_video));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
        Dialog finalLoadingDialog = loadingDialog;
        // Runs once loading completes; mMediaSourceInfo is assigned only here, so it keeps its
        // earlier value until then.
        DynamicSoLoadListener listener = () -> {
            if (finalLoadingDialog != null) {
                finalLoadingDialog.dismiss();
            }
            mMediaSourceInfo = mediaInfo;
            Intent intent = new Intent(context, VerticalVideoPlayerActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        };
        DynamicSoLoader2.Companion.with(context).load(VerticalVideoPlayerActivity.class.getSimpleName(), listener);
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment under the same tag,
        // so reusing it avoids adding a second player.
        mFragment = (VerticalVideoPlayerFragment) fragmentManager.findFragmentByTag(VerticalVideoPlayerFragment.TAG);
        if (mFragment != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mFragment = new VerticalVideoPlayerFragment();
        transaction.add(R.id.content, mFragment, VerticalVideoPlayerFragment.TAG);
        // commitAllowingStateLoss does not throw when state has already been saved, at the cost
        // that this add may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vertical_video_player;
    }

}
