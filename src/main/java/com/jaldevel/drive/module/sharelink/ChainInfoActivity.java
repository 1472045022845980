/*
 * Shows the details of a shared link. The extras written by getIntent are read back in
 * initFragment and passed to a FileListInfoFragment, which is placed in R.id.content under a fixed
 * tag. The back key is routed to that fragment through the same tag, so the tag must stay the same
 * in both places. Lifecycle callbacks run inside try blocks that hand any Throwable to
 * GaeaExceptionCatcher. A page-show event carrying the share link is reported when the view is
 * built, and a second event is logged when a share source was given.
 */
package com.jaldevel.drive.module.sharelink;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.base.utils.ActivityUtils;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2;
import com.google.gson.JsonObject;

public class ChainInfoActivity extends BaseActivity {

    /**
     * The extra keys are written in getIntent and read in initFragment, so a key renamed in one
     * place must be renamed in the other.
     */
    private static final String EXTRA_SHARE_ID = "ChainInfoActivity_EXTRA_SHARE_ID";

    private static final String EXTRA_SHARE_UK = "ChainInfoActivity_EXTRA_UK_ID";

    private static final String EXTRA_SEC_KEY = "ChainInfoActivity_EXTRA_SEC_KEY";

    private static final String TAG = "ChainInfoActivity";

    private static final String EXTRA_SHARE_LINK = "ChainInfoActivity_EXTRA_SHARE_LINK";

    public static final String EXTRA_IS_FROM_OUTSIDE = "FileListInfoFragment_EXTRA_FROM_OUTSIDE";

    private static final String EXTRA_DIR_PATH = "ChainInfoActivity_EXTRA_DIR_PATH";

    public static Intent getIntent(Activity activity, String shareId, String ukId, String secKey,
            boolean isFromOutside, String chainShareFrom, String dirPath, String shareUrl) {
        Intent intent = new Intent();
        intent.setClass(activity, ChainInfoActivity.class);
        intent.putExtra(EXTRA_SHARE_ID, shareId);
        intent.putExtra(EXTRA_SHARE_UK, ukId);
        intent.putExtra(EXTRA_SEC_KEY, secKey);
        intent.putExtra(EXTRA_IS_FROM_OUTSIDE, isFromOutside);
        // The share-source key is a literal rather than a constant, and initFragment reads the
        // same literal.
        intent.putExtra("chain_share_from", chainShareFrom);
        intent.putExtra(EXTRA_DIR_PATH, dirPath);
        intent.putExtra(EXTRA_SHARE_LINK, shareUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Errors in lifecycle callbacks are reported instead of crashing the app
        try {
            // Window features must be requested before content is set, so this call comes before
            // super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // Sets this screen's enter animation by resource id and gives no animation for the
            // outgoing screen; finish sets the matching exit.
            overridePendingTransition(2130771981, 0);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    protected void initParams() {
        super.initParams();
    }

    protected void initView() {
        // The title bar shows only the back area and a title, and the right area is hidden.
        mTitleBar = new TitleBar2(this);

        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setTitleBarBackground(2131559151);
        mTitleBar.setRightLayoutVisible(false);
        mTitleBar.setMiddleTitle(2132280921);

        initFragment();

        // If the extra is missing, getStringExtra gives null and addProperty stores a JSON null
        // under "url", so the event is still reported.
        String shareLink = getIntent().getStringExtra(EXTRA_SHARE_LINK);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("url", shareLink);
        StatisticsLogger.reportEvent("chain_detail_info_page_show", "null"
                , "null", "null", jsonObject.toString());

    }

    @Override
    protected boolean needSetStatusBar() {
        // Makes the status bar transparent as a side effect each time it is called, then returns
        // false to the base class.
        ActivityUtils.setStatusBarColor(this, Color.TRANSPARENT);
        return false;
    }

    private void initFragment() {
        DebugLog.d(TAG, "initFragment");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intent intent = getIntent();
        String shareFrom = intent.getStringExtra("chain_share_from");
        // The source event is logged only when a non-empty source was passed at launch.
        if (!TextUtils.isEmpty(shareFrom)) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("chain_info_page_show",
                    shareFrom);
        }
        String shareid = intent.getStringExtra(EXTRA_SHARE_ID);
        String uk = intent.getStringExtra(EXTRA_SHARE_UK);
        String secKey = intent.getStringExtra(EXTRA_SEC_KEY);
        String dirPath = intent.getStringExtra(EXTRA_DIR_PATH);
        // Defaults to false when the launching intent did not carry the flag.
        boolean isFromOutside = intent.getBooleanExtra(EXTRA_IS_FROM_OUTSIDE, false);

        // The tag given here is the one onKeyDown looks up. Using replace leaves only one fragment
        // in the container.
        transaction.replace(R.id.content,
                FileListInfoFragment.getInstance(shareid, uk, secKey,
                        isFromOutside, shareFrom, dirPath, "", null), "FileListInfoFragment");
        // commit schedules the transaction, so the fragment becomes findable by tag once it has
        // run.
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is taken, and only while the tagged fragment exists.
        // Every other key, or back with no such fragment, gets the default handling.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("FileListInfoFragment");
            if (fragment instanceof FileListInfoFragment) {
                ((FileListInfoFragment) fragment).onBackButtonClicked();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finish() {
        super.finish();
        // Sets the exit animation that pairs with the enter animation in onCreate. It is placed in
        // finish so that every path that closes this screen plays it.
        overridePendingTransition(0, 2130771983);
    }

    @Override
    protected int getLayoutId() {
        return 2131951657;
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
}
