/*
 * Builds a screen that adds the fragment in onCreate, passing all launch extras as its arguments,
 * and lays out the title bar in initView. Whether the launch intent holds EXTRA_TARGET_FILE picks
 * the right-hand button: a transfer-list shortcut or a more button handled by the fragment.
 * Instance state is not saved, and most lifecycle calls pass any throwable from the framework to
 * the exception handler.
 */
package com.cyviren.compass.files.ui.cloudfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valnetec.drive.R;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.IBackKeyListener;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.ui.widget.titlebar.FileListTitleBar;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * Hosts one OpenJaldevelFragment under the tag "OpenJaldevelFragment". Results, new intents and the back
 * key are forwarded to it.
 */
public class OpenJaldevelActivity extends BaseActivity implements ICommonTitleBarClickListener {

    public static final String TAG = "OpenJaldevelActivity";

    /**
     * When this extra is in the launch intent, initView shows a transfer-list button in place of
     * the more button.
     */
    public static final String EXTRA_TARGET_FILE = "extra_target_file";
    public static final String EXTRA_OPEN_DIR_PATH = "extra_open_dir_path";
    public static final String ACTION_OPEN_FILE = "action_open_file";
    public static final String EXTRA_NEED_LIST_FILES = "extra_need_list_files";

    /**
     * Also stored in the base class's mTitleBar, which takes this activity as its click listener.
     */
    protected FileListTitleBar mFileTitleBar;

    @Override
    protected int getLayoutId() {
        // Returns 0 because the content view is set in initView.
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before any content is set, which is why this runs
            // before super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            super.onCreate(savedInstanceState);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment listFragment = new OpenJaldevelFragment();
            Intent intent = getIntent();
            // Without extras, the fragment gets no arguments at all.
            if (intent != null && intent.getExtras() != null) {
                listFragment.setArguments(getIntent().getExtras());
            }
            // getCurrentFragment looks the fragment up by this tag, so every forwarding method
            // depends on it.
            ft.add(R.id.content, listFragment, "OpenJaldevelFragment");
            ft.commit();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void initView() {

        setContentView(R.layout.activity_cloudfile_jaldevel);

        mFileTitleBar = new FileListTitleBar(OpenJaldevelActivity.this);
        mFileTitleBar.setEditBackgroundColor(R.color.bg_dn_home_page);
        mFileTitleBar.setBackButtonVisible(true);
        mTitleBar = mFileTitleBar;
        mTitleBar.setTitleBarClickListener(this);

        if (getIntent() != null && getIntent().hasExtra(EXTRA_TARGET_FILE)) {
            mFileTitleBar.setRightButton(R.drawable.main_tab_icon_transfer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DriveContext.openTransferListTabActivity(getContext(), -1);
                }
            });
        } else {
            // The cast requires the tagged fragment to be an AbstractFileFragment.
            mFileTitleBar.setMoreButton(R.drawable.bg_dn_common_titlebar_icon_more, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ((AbstractFileFragment) getCurrentFragment()).onNavigationMoreClick(v);
                }
            });
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Ordinary exceptions during restore are dropped silently; only other throwables reach the
        // handler.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception ignored) {
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Because super is not called, the fragment manager's state is left out of the bundle as well.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存 Activity 状态
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // The fragment gets the result after the activity's own handling.
            Fragment frag = getCurrentFragment();
            if (frag != null) {
                frag.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * 获取当前fragment
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag("OpenJaldevelFragment");
    }

    @Override
    public void onRightButtonClicked(final View rightButton) {
    }

    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    private void startSearchActivity() {

    }

    @Override
    public boolean onSearchRequested() {
        startSearchActivity();
        return true;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back key-down goes to the fragment first; true consumes the event, otherwise default
        // handling ends in onBackPressed. The cast requires the fragment to implement
        // IBackKeyListener.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
            IBackKeyListener listener = (IBackKeyListener) getCurrentFragment();
            if (listener.onBackKeyPressed()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Every back exit, the title-bar back button included, returns RESULT_OK.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            // setIntent is not called, so getIntent() keeps returning the first intent; only the
            // fragment sees the new one.
            OpenJaldevelFragment listFragment = (OpenJaldevelFragment) getCurrentFragment();
            if (listFragment != null) {
                listFragment.initOpenDirIntent(intent);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onDestroy() {
        // This wrapper and the ones below pass any throwable from the framework call to the
        // handler.
        try {
            super.onDestroy();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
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
