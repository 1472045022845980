/*
 * Shows a shared file opened from outside the app. A caller builds the launching Intent with
 * getShareLinkPlayActivityIntent, and onResume reads the extras back into a PlayParams, closing
 * the activity if required values are missing. With valid params it adds a file-info fragment and
 * a delayed-play fragment once, both given the same uk, share id, file id and sekey. Lifecycle
 * calls are wrapped so any Throwable goes to the crash handler instead of propagating.
 */
package com.jaldevel.drive.sharelink.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2;

/**
 * 展示视频的界面
 */
public class ShareLinkOutsidePlayActivity extends BaseActivity implements ICommonTitleBarClickListener {

    private static final String TAG = "ShareLinkPlayActivity";

    public static final String KEY_SHAREID = "KEY_SHAREID";

    public static final String KEY_UK = "KEY_UK";

    public static final String KEY_SEKEY = "KEY_SEKEY";

    public static final String KEY_FILE_SHAREID = "KEY_FILE_SHAREID";

    /**
     * Holds the values read from the launching Intent; mFsid comes from the KEY_FILE_SHAREID
     * extra.
     */
    public static class PlayParams {
        public String mShareId;
        public String uk;
        public String sekey;
        public String mFsid;

        @Override
        public String toString() {
            // Joins the values with no separators, so uk "1" and share id "2" give "UK = 1SHAREID
            // = 2...".
            return "UK = " + uk + "SHAREID = " + mShareId + "mFsid = " + mFsid + "mSekey = " + sekey;
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131952493;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Throwable from the parent's setup is caught and passed to the crash handler instead
        // of ending the activity.
        try {
            super.onCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void initView() {
        // Creates a title bar only when none has been set, then sets its title and sends its
        // clicks to this activity.
        if (mTitleBar == null) {
            mTitleBar = new TitleBar2(this);
        }
        mTitleBar.setTitle(2132282022);
        mTitleBar.setOnTitleBarClickListener(this);
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            DebugLog.d(TAG, "permission is no show");
            // The parameters are read again from the Intent on every resume; a missing uk, share
            // id or file id closes the activity.
            PlayParams playParams = getDataBean(getIntent());
            if (playParams == null) {
                finish();
                return;
            }
            // onResume runs again after each pause, so this tag check keeps a second pair of
            // fragments from being added. It relies on both fragments being added together in one
            // transaction.
            if (getSupportFragmentManager().findFragmentByTag(CopyFileInfoFragment.TAG) != null) {
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.mFileContentContainer,
                    CopyFileInfoFragment.newInstance(null, playParams.uk, playParams.mShareId, playParams.mFsid, playParams.sekey),
                    CopyFileInfoFragment.TAG);
            transaction.add(R.id.mDelayedContainer,
                    SimpleDelayedFragment.newInstance(playParams.uk, playParams.mShareId, playParams.mFsid, playParams.sekey),
                    SimpleDelayedFragment.TAG);
            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved, but the transaction may then be lost.
            transaction.commitAllowingStateLoss();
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

    private PlayParams getDataBean(Intent intent) {
        PlayParams playParams = null;
        // A null Intent yields null, and onResume then finishes.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // These empty defaults mean a null bundle falls through to the emptiness check and
            // returns null.
            String uk = "";
            String shareId = "";
            String vrFileLists = "";
            String sekey = "";
            if (null != bundle) {
                Exception exception = null;
                // An exception while reading extras is only logged. Values read before it remain,
                // and the check below decides the result.
                try {
                    uk = bundle.getString(KEY_UK);
                    shareId = bundle.getString(KEY_SHAREID);
                    vrFileLists = bundle.getString(KEY_FILE_SHAREID);
                    sekey = bundle.getString(KEY_SEKEY);
                } catch (Exception e) {
                    exception = e;
                }
                if (exception != null) {
                    DebugLog.w(TAG, "data", exception);
                }
            }

            // Only sekey may be empty or null. For example, uk "u", share id "s" and file list ""
            // return null.
            if (TextUtils.isEmpty(uk) || TextUtils.isEmpty(shareId) || TextUtils.isEmpty(vrFileLists)) {
                return null;
            }

            playParams = new PlayParams();
            playParams.mShareId = shareId;
            playParams.uk = uk;
            playParams.mFsid = vrFileLists;
            playParams.sekey = sekey;

            DebugLog.d(TAG, playParams.toString());
        }

        return playParams;
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    /**
     * The right title-bar button does nothing here.
     */
    @Override
    public void onRightButtonClicked(View view) {

    }

    /**
     * The extra keys match those read in getDataBean. FLAG_ACTIVITY_NEW_TASK lets the activity be
     * started from a non-activity Context.
     */
    public static Intent getShareLinkPlayActivityIntent(Context context, String uk,
                                                        String shareId, String vrFileLists, String sekey) {
        Intent intent = new Intent(context, ShareLinkOutsidePlayActivity.class);
        intent.putExtra(KEY_UK, uk);
        intent.putExtra(KEY_SHAREID, shareId);
        intent.putExtra(KEY_FILE_SHAREID, vrFileLists);
        intent.putExtra(KEY_SEKEY, sekey);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
