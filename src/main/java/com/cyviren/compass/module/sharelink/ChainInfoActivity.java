/*
 * Shows a share's file details on a full-screen page that slides up from the bottom. Callers build
 * the launch Intent with getIntent, and initFragment reads those extras back to place a
 * FileListInfoFragment in R.id.chain_info under a fixed tag. onKeyDown finds the fragment by that
 * tag and hands it the back key. initView sets up the title bar, adds the fragment and logs a
 * page-show event with the share link. The lifecycle overrides pass any Throwable from the base
 * class to GaeaExceptionCatcher.handler.
 */
package com.cyviren.compass.module.sharelink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnetec.drive.R;
import com.google.gson.JsonObject;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.base.utils.StatusBarUtils;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.EventTraceReporter;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;

@Keep
public class ChainInfoActivity extends BaseActivity {


    private static final String TAG = "ChainInfoActivity";
    /**
     * getIntent writes each extra under these constants and initFragment reads it back under the
     * same one. The share-from key is a bare literal that is repeated in both places.
     */
    private static final String EXTRA_SHARE_ID = "ChainInfoActivity_EXTRA_SHARE_ID";
    private static final String EXTRA_DIR_PATH = "ChainInfoActivity_EXTRA_DIR_PATH";
    private static final String EXTRA_SHARE_UK = "ChainInfoActivity_EXTRA_UK_ID";
    private static final String EXTRA_SEC_KEY = "ChainInfoActivity_EXTRA_SEC_KEY";
    private static final String EXTRA_SHARE_LINK = "ChainInfoActivity_EXTRA_SHARE_LINK";
    /**
     * Public, and with a different prefix from the private keys, so code outside this class can
     * use the same key.
     */
    public static final String EXTRA_IS_FROM_OUTSIDE = "FileListInfoFragment_EXTRA_FROM_OUTSIDE";


    @Override
    protected void initParams() {
        super.initParams();
    }

    @Override
    protected void initView() {
        // mTitleBar comes from the base class; the back button shows a close icon and the right
        // side is hidden.
        mTitleBar = new GeneralTitleBar(this);
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setBackButtonImage(R.drawable.common_titlebar_btn_close);
        mTitleBar.setRightLayoutVisible(false);
        mTitleBar.setMiddleTitle(R.string.chain_file_detail_page_title);
        // The transaction needs R.id.chain_info from activity_chain_info to be in the view
        // hierarchy when it executes.
        initFragment();


        final String shareLink = getIntent().getStringExtra(EXTRA_SHARE_LINK);
        JsonObject extra = new JsonObject();
        extra.addProperty("url", shareLink);
        // The JSON extra has the single key url holding the share link; the other three fields are
        // empty strings.
        EventTraceReporter.logViewWithJson("chain_detail_info_page_show", "", "", "", extra.toString());
    }

    private void initFragment() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intent intent = getIntent();
        // Source label of the launch. When it is non-empty it is logged with a page-show event,
        // and it is always passed on to the fragment.
        String filrom= intent.getStringExtra("chain_share_from");
        if(!TextUtils.isEmpty(filrom)){
            StatisticsLogForMutilFields.getInstance().logEvent("chain_info_page_show",filrom);
        }
        String shareId = intent.getStringExtra(EXTRA_SHARE_ID);
        String shareUk = intent.getStringExtra(EXTRA_SHARE_UK);
        String secKey = intent.getStringExtra(EXTRA_SEC_KEY);
        // Defaults to false when the extra is absent.
        boolean fromOutside = intent.getBooleanExtra(EXTRA_IS_FROM_OUTSIDE,false);
        final String dirPath = intent.getStringExtra(EXTRA_DIR_PATH);
        // The last two fragment arguments are an empty string and null. The tag must match the one
        // onKeyDown looks up.
        transaction.replace(R.id.chain_info, FileListInfoFragment.getInstance(shareId, shareUk, secKey, fromOutside,filrom,dirPath,"",null), "FileListInfoFragment");
        // commit schedules the transaction instead of running it at once, so the fragment cannot
        // be found by its tag straight after this line.
        transaction.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // A window feature has to be requested before any content is set, which is why this
            // runs ahead of super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // The bottom enter animation pairs with the bottom exit animation set in finish.
            overridePendingTransition(R.anim.activity_bottom_enter_anim, 0);
        } catch (Throwable e) {
            // A failure in any of these steps, including super.onCreate, goes to the handler
            // instead of propagating.
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so that this exit animation replaces the default one for
        // this close.
        overridePendingTransition(0, R.anim.activity_bottom_exit_anim);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_chain_info;
    }

    /**
     * 请选择状态栏是否需要与标题融合
     */
    @Override
    protected boolean needSetStatusBar() {
        // Sets the status bar color as a side effect each time the base class asks, and always
        // answers false.
        StatusBarUtils.setStatusBarColor(this, 0);
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is intercepted; every other key goes to the base
        // class.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fileListFragment = fragmentManager.findFragmentByTag("FileListInfoFragment");
            // instanceof is also false when no fragment has the tag, and the key then falls
            // through to super.onKeyDown.
            if(fileListFragment instanceof FileListInfoFragment){
                ((FileListInfoFragment) fileListFragment).onBackButtonClicked();
                // Returning true consumes the event, so the activity does not finish itself here
                // and the back action is left to the fragment.
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * shareId and shareUk are marked non-null. A null shareLink reaches the url property of the
     * page-show event, and a null cshareFrom skips that log.
     */
    public static Intent getIntent(Activity activity, @NonNull String shareId, @NonNull String shareUk, String secKey, boolean isFromOutSide,String cshareFrom,String dirPath,String shareLink) {
        Intent intent = new Intent();
        // Using the caller activity as the context makes this an explicit intent for this class.
        intent.setClass(activity, ChainInfoActivity.class);
        intent.putExtra(EXTRA_SHARE_ID, shareId);
        intent.putExtra(EXTRA_SHARE_UK, shareUk);
        intent.putExtra(EXTRA_SEC_KEY, secKey);
        intent.putExtra(EXTRA_IS_FROM_OUTSIDE, isFromOutSide);
        intent.putExtra("chain_share_from", cshareFrom);
        intent.putExtra(EXTRA_DIR_PATH, dirPath);
        intent.putExtra(EXTRA_SHARE_LINK,shareLink);
        return intent;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            // Failures from super are handled the same way as in onCreate.
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable e) {
            // Same pattern for onPostResume: any Throwable from the base class goes to the
            // handler.
            GaeaExceptionCatcher.handler(e);
        }
    }
}
