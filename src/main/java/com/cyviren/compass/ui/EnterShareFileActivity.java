/*
 * Entry point for files opened or shared from other apps: onCreate reports the launch with the
 * MIME type and a file name from getUriFileName, hands the same intent to ShareIntentHelper,
 * starts it, and finishes. The result code is RESULT_OK when the intent was started and
 * RESULT_CANCELED when any of those steps threw.
 */
package com.cyviren.compass.ui;

import android.content.Intent;
import android.os.Bundle;

import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.base.EventTracker;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.StatisticsReporter;

/**
 * 应用外打开文件的入口
 */

public class EnterShareFileActivity extends BaseActivity {
    private static final String TAG = "EnterShareFileActivity";

    @Override
    protected void initView() {
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * For ACTION_VIEW the path comes from the intent data, otherwise from the first ClipData
     * item's URI; a missing intent returns "", and any exception, for example no data, no clip
     * data or no items, also yields "".
     */
    private String getUriFileName() {
        String path = "";
        Intent intent = getIntent();
        if (intent == null)
            return path;
        try {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                path = intent.getData().getPath();
            } else {
                path = intent.getClipData().getItemAt(0).getUri().getPath();
            }
            path = PathUtils.getFileName(path);
        } catch (Exception e) {
            path = "";
        }
        return path;
    }

    @Override
    protected boolean needSetPortrait() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            try {
                // A failure in the base onCreate is swallowed, so the launch is still reported and
                // forwarded.
                super.onCreate(savedInstanceState);
            } catch (Exception e) {
                String err = e.getLocalizedMessage();
            }
            try {
                Intent intent = getIntent();
                String type = intent.getType();
                // A null MIME type is replaced by an empty string before it is reported.
                if (type == null) {
                    type = "";
                }

                String fileName = getUriFileName();

                StatisticsReporter.reportLaunch("launch_from_third_application", type, fileName);
                EventTracker.trackEvent("launch_from_third_application");
                ShareIntentHelper.prepareShareIntent(intent, this);
                String s = "intent:" + intent + " fileName " + fileName;
                // The intent object passed to ShareIntentHelper.prepareShareIntent is the same one
                // started here.
                startActivity(intent);
                setResult(RESULT_OK);
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
                String s = "EnterShareFileActivity启动失败，失败原因 : " + e.toString();
            } finally {
                // finish runs whether forwarding succeeded or threw, so this activity finishes
                // after every launch attempt.
                finish();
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
}
