/*
 * A pass-through activity for files shared from other apps. It logs the launch with the intent's
 * MIME type and the shared file's name, has IntentHelper prepare the incoming intent, starts that
 * intent, and finishes at once. getLayoutId returns 0 and initView does nothing, because this
 * screen shows no UI of its own. Each lifecycle step catches its errors instead of letting them
 * escape.
 */
package com.jaldevel.drive.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.base.BaseTracker;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.StatisticsLogger;

/**
 * 分享到当前应用时的操作
 */
public class EnterShareFileActivity extends BaseActivity {

    private static final String TAG = "EnterShareFileActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // A failing base onCreate is only logged, so the shared file is still passed on.
            try {
                super.onCreate(savedInstanceState);
            } catch (Exception e) {
                DebugLog.e(TAG, e.getLocalizedMessage());
            }
            try {
                Intent intent = getIntent();
                String type = intent.getType();
                // A missing MIME type is logged as an empty string rather than null.
                if (type == null) {
                    type = "";
                }
                String fileName = getUriFileName();

                StatisticsLogger.logEvent("launch_from_third_application", type, fileName);
                BaseTracker.trackEvent("launch_from_third_application");
                // The received intent itself is modified and launched again. setResult records
                // whether this succeeded, and finish runs in the finally block, so the activity
                // closes on both success and failure.
                IntentHelper.prepareIntent(intent, this);
                DebugLog.d(TAG, "intent:" + intent + " fileName " + fileName);
                startActivity(intent);
                setResult(Activity.RESULT_OK);
            } catch (Exception e) {
                setResult(Activity.RESULT_CANCELED);
                DebugLog.d(TAG, "EnterShareFileActivity启动失败，失败原因 : " + e.toString());
            } finally {
                finish();
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * 获取Uri中的文件名
     *
     * @return 文件名
     */
    private String getUriFileName() {
        // Returns an empty name when there is no intent. It also returns an empty name when any
        // step in the lookup below throws, for example on null data, null clip data or an empty
        // clip.
        Intent intent = getIntent();
        if (intent == null) {
            return "";
        }

        try {
            // ACTION_VIEW carries the file's URI in getData. Any other action is read from the URI
            // of the first clip data item.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return FileNameUtils.getFileName(intent.getData().getPath());
            } else {
                return FileNameUtils.getFileName(intent.getClipData().getItemAt(0).getUri().getPath());
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getFileName", e);
            return "";
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected boolean needSetPortrait() {
        // Returning true asks the base activity to keep this screen in portrait.
        return true;
    }

    /**
     * Failures after creation and after resume go to the exception catcher, just as in onCreate.
     */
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
