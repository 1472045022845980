/*
 * Acts as a title-less helper screen that opens a cloud directory and closes itself when that
 * screen returns. initParams reads the directory from the "extra_open_dir_path" extra, onCreate
 * starts the directory activity for a result, and onActivityResult finishes once its request code
 * comes back.
 */
package com.jaldevel.drive.ui.preview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;

public class OpenPropertyFileHelperActivity extends BaseActivity {
    private CloudFile mCurrentDir;

    private static final int OPEN_DIR_REQUEST_CODE = 10082;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Android requires window features to be requested before the content is set, so this
            // runs before super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            openDir();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private void openDir() {
        // With no directory from the intent, nothing is launched, so no result arrives to finish
        // this activity.
        if (mCurrentDir != null) {
            new PreviewNavigator().openDirActivityForResult(this, mCurrentDir, OPEN_DIR_REQUEST_CODE);
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }


    @Override
    protected void initView() {

    }

    @Override
    protected void initParams() {
        super.initParams();
        if (getIntent() != null) {
            mCurrentDir = getIntent().getParcelableExtra("extra_open_dir_path");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity finishes whatever the result code is; only the request code is checked.
        if (requestCode == OPEN_DIR_REQUEST_CODE) {
            try {
                finish();
            } catch (Throwable e) {
                GaeaExceptionCatcher.handler(e);
            }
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
