/*
 * Opens a file browsing screen by adding an OpenJaldevelFragment in onCreate, with the launch
 * intent's extras as its arguments, while initView builds the title bar. Later events are passed
 * to that fragment, which is looked up by tag each time: activity results, new intents, the more
 * button and the back key. When EXTRA_TARGET_FILE is in the launch intent, the title bar gets a
 * right button that opens the transfer list tab; otherwise it gets a more button handled by the
 * fragment. Leaving with back sets RESULT_OK.
 */
package com.jaldevel.drive.files.ui.cloudfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.biometric.R;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.IBackKeyListener;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * Hosts one OpenJaldevelFragment under the tag "OpenJaldevelFragment"; getCurrentFragment finds it by
 * that tag.
 */
public class OpenJaldevelActivity extends BaseActivity implements ICommonTitleBarClickListener {
    public static final String TAG = "OpenJaldevelActivity";
    /**
     * Of these keys, this class reads only EXTRA_TARGET_FILE, and only checks whether it is
     * present.
     */
    public static final String ACTION_OPEN_FILE = "action_open_file";
    public static final String EXTRA_OPEN_DIR_PATH = "extra_open_dir_path";
    public static final String EXTRA_NEED_LIST_FILES = "extra_need_list_files";
    public static final String EXTRA_TARGET_FILE = "extra_target_file";
    protected TitleBar mFileTitleBar;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
        setContentView(2131951659);

        mFileTitleBar = new TitleBar(this);
        mFileTitleBar.setTitleRes(2131361891);
        mFileTitleBar.setShowBack(true);
        // Also stored as the inherited mTitleBar with this activity as its listener, so its back
        // button reaches onBackButtonClicked.
        mTitleBar = mFileTitleBar;
        mTitleBar.setClickListener(this);
        if (getIntent() != null && getIntent().hasExtra(EXTRA_TARGET_FILE)){
            mFileTitleBar.setRightButton(2131560073, view -> DriveContext.openTransferListTabActivity(getContext(), -1));
        }else {
            // The cast requires the hosted fragment to extend AbstractFileFragment. The lookup
            // runs at click time, so it finds the fragment that onCreate added.
            mFileTitleBar.setMoreButton(2131558911, view -> {
                AbstractFileFragment fragment = (AbstractFileFragment) getCurrentFragment();
                fragment.onNavigationMoreClick(view);
            });
        }
    }

    private void startSearchActivity() {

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
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before any content is set, which is why this comes
            // before super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            Fragment fragment = new OpenJaldevelFragment();
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                // The extras are passed on as they are, so the fragment sees the same keys the
                // activity was launched with.
                fragment.setArguments(getIntent().getExtras());
            }
            // The fragment is added on every onCreate, and this tag is the one getCurrentFragment
            // searches for.
            transaction.add(R.id.content, fragment, "OpenJaldevelFragment");

            transaction.commit();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Does not call super, so the default state saving for this activity is skipped.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        try {
            try {
                // A failure in the default restore is logged and swallowed, so the screen still
                // opens.
                super.onRestoreInstanceState(outState);
            } catch (Exception e) {
                DebugLog.e(TAG, "onRestoreInstanceState");
            }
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
    public boolean onSearchRequested() {

        startSearchActivity();

        // Returning true marks the search request as handled.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                // Every result is passed to the hosted fragment after the default handling.
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * 获取当前的fragment
     *
     * @return fragment
     */
    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentByTag("OpenJaldevelFragment");
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            // A new intent is given to the existing fragment rather than a second fragment being
            // added. The fragment must be an OpenJaldevelFragment.
            OpenJaldevelFragment fragment = (OpenJaldevelFragment) getCurrentFragment();
            if (fragment != null) {
                fragment.initOpenDirIntent(intent);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onRightButtonClicked(View view) {

    }

    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set on every back exit: from the key, from the title bar back button, or
        // from onKeyDown falling through.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hosted fragment must exist and implement IBackKeyListener. It gets the first chance
        // at back, and returning true consumes the key, so onBackPressed does not run.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
            IBackKeyListener fragment = (IBackKeyListener) getCurrentFragment();
            if (fragment.onBackKeyPressed()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
