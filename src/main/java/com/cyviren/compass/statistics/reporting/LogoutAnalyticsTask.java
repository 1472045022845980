package com.cyviren.compass.statistics.reporting;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

/**
 * Reports a logout (activity type ANDROID_ACTIVE_LOGOUT, whose day is not kept).
 */
class LogoutAnalyticsTask extends ActiveReportTask {

    LogoutAnalyticsTask(Context context, Intent intent, ResultReceiver resultReceiver, String secretKey,
                        String accessToken) {
        super("LogoutAnalyticsTask", resultReceiver, secretKey, accessToken, "ANDROID_ACTIVE_LOGOUT");
    }
}
