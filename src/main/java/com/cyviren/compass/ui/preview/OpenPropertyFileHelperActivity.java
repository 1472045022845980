/*
 * Opens the directory passed under "extra_open_dir_path" in OpenJaldevelActivity for result. It
 * finishes itself as soon as that screen returns with its request code. It has no layout and no
 * views. Each lifecycle override shown hands any Throwable to GaeaExceptionCatcher instead of
 * letting it escape.
 */
package com.cyviren.compass.ui.preview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

/**
 * 打开属性分类中本地文件路径.
 *
 */
public class OpenPropertyFileHelperActivity extends BaseActivity {
    /**
     * The same code is checked in onActivityResult to know when to finish.
     */
    private static final int OPEN_DIR_REQUEST_CODE = 10082;

    private CloudFile mCurrentDir;

    private void openDir() {
        // Without a directory nothing starts, and this activity stays open.
        if (mCurrentDir != null) {
            OpenFileHelper helper = new OpenFileHelper();
            helper.openDirForResult(this, mCurrentDir, OPEN_DIR_REQUEST_CODE);
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initParams() {
        super.initParams();
        if (getIntent() != null) {
            mCurrentDir = getIntent().getParcelableExtra("extra_open_dir_path");
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The window feature is requested before super.onCreate, because Android needs window
            // features set before content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);//无title
            super.onCreate(savedInstanceState);
            openDir();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, and this activity stays open.
        if (requestCode == OPEN_DIR_REQUEST_CODE) {
            try {
                finish();
            } catch (Throwable e) {
                GaeaExceptionCatcher.handler(e);
            }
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
