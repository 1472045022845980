/*
 * Opens a share-link file from outside the app. getShareLinkPlayActivityIntent packs the user key,
 * share id, file id and sekey into extras, and onResume reads them back through getDataBean. When
 * the required values are present, one transaction adds a CopyFileInfoFragment to the info
 * container and a SimpleDelayedFragment to the bottom container; otherwise the activity finishes.
 * The lifecycle overrides wrap their work in try/catch and pass any Throwable to
 * GaeaExceptionCatcher.handler.
 */
package com.cyviren.compass.sharelink.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnetec.drive.R;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;

public class ShareLinkOutsidePlayActivity extends BaseActivity implements ICommonTitleBarClickListener {
    private static final String TAG = "ShareLinkPlayActivity";
    public static final String KEY_UK = "KEY_UK";
    public static final String KEY_SHAREID = "KEY_SHAREID";
    public static final String KEY_FILE_SHAREID = "KEY_FILE_SHAREID";
    public static final String KEY_SEKEY = "KEY_SEKEY";


    /**
     * Returns null when the intent is null or when uk, shareId or fsid is empty; a null or empty
     * sekey still yields a bean. For example, extras holding KEY_UK "u" and KEY_SHAREID "s" but no
     * KEY_FILE_SHAREID return null, so onResume finishes the activity.
     */
    private ShareLinkParams getDataBean(Intent intent) {
        ShareLinkParams bean = null;
        String shareId = null;
        String mUk = null;
        String mFsid = null;
        String mSekey = "";
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // An exception here is swallowed and keeps the values read so far; the emptiness
                // check below then decides the result.
                try {
                    mUk = bundle.getString(KEY_UK);
                    shareId = bundle.getString(KEY_SHAREID);
                    mFsid = bundle.getString(KEY_FILE_SHAREID);
                    // Bundle.getString returns null for a missing key, so this overwrites the
                    // initial value with null when KEY_SEKEY is absent.
                    mSekey = bundle.getString(KEY_SEKEY);
                } catch (Exception exception) {
                }
            }
            if (TextUtils.isEmpty(mUk) || TextUtils.isEmpty(shareId) || TextUtils.isEmpty(mFsid)) {
                return null;
            }
            bean = new ShareLinkParams();
            bean.shareId = shareId;
            bean.uk = mUk;
            bean.fsid = mFsid;
            bean.sekey = mSekey;
            bean.toString();
        }
        return bean;
    }

    /**
     * Mutable holder filled by getDataBean and read by onResume; its fields are public and are set
     * directly.
     */
    public static class ShareLinkParams {
        public String uk;
        public String shareId;
        public String fsid;
        public String sekey;

        public ShareLinkParams() {

        }

        @Override
        public String toString() {
            return "UK = " + uk + "SHAREID = " + shareId + "mFsid = " + fsid + "mSekey = " + sekey;
        }
    }

    public static Intent getShareLinkPlayActivityIntent(Context context, String uk, String shareID, String fsID, String sekey) {
        Intent intent = new Intent(context, ShareLinkOutsidePlayActivity.class);
        intent.putExtra(KEY_UK, uk);
        intent.putExtra(KEY_SHAREID, shareID);
        intent.putExtra(KEY_FILE_SHAREID, fsID);
        intent.putExtra(KEY_SEKEY, sekey);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    @Override
    protected void initView() {
        // mTitleBar is inherited, and a GeneralTitleBar is created only when the base class has
        // not already supplied one.
        if (mTitleBar == null) {
            mTitleBar = new GeneralTitleBar(this);
        }
        mTitleBar.setTitleText(2132282145);
        mTitleBar.setTitleBarClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sharelink_activity_outside_play;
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

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // onResume runs on every resume, so the extras are re-read and validated each time.
            ShareLinkParams bean = getDataBean(getIntent());
            if (bean == null) {
                finish();
            } else {
                FragmentManager fm = getSupportFragmentManager();
                // Because onResume repeats, this tag check stops a second pair of fragments from
                // being added, including when fragments were restored after recreation.
                if (fm.findFragmentByTag(CopyFileInfoFragment.TAG) != null) {
                    return;
                }
                FragmentTransaction transaction = fm.beginTransaction();
                // The file name list is passed as null; only the identifiers reach the info
                // fragment.
                CopyFileInfoFragment infoFrgm = CopyFileInfoFragment.newInstance(null, bean.uk, bean.shareId, bean.fsid, bean.sekey);
                transaction.add(R.id.infoContainer, infoFrgm, CopyFileInfoFragment.TAG);
                SimpleDelayedFragment bottomFrgm = SimpleDelayedFragment.newInstance(bean.uk, bean.shareId, bean.fsid, bean.sekey);
                transaction.add(R.id.bottomContainer, bottomFrgm, SimpleDelayedFragment.TAG);
                // commitAllowingStateLoss lets the commit proceed even after state has been saved,
                // at the cost that the transaction may not survive a restore.
                transaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onRightButtonClicked(View v) {

    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }
}
