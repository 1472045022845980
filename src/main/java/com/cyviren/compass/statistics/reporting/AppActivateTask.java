package com.cyviren.compass.statistics.reporting;

import android.content.Context;
import android.os.ResultReceiver;

import com.cyviren.compass.statistics.activation.io.model.ReportUserResponse;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;

/**
 * Reports the app's activation (its first start on this device). Once the server has taken it,
 * KEY_IS_ACTIVITED is set, so {@link ActivationReporter#sendAppActivate} sends it no more.
 */
class AppActivateTask extends ActiveReportTask {

    AppActivateTask(Context context, ResultReceiver resultReceiver, String secretKey, String accessToken) {
        super("AppActivateTask", resultReceiver, secretKey, accessToken, "ANDROID_ACTIVATE");
    }

    @Override
    protected void onReported(ReportUserResponse response) {
        ConfigManager2.getInstance().putBoolean("KEY_IS_ACTIVITED", true);
        ConfigManager2.getInstance().commit();
    }
}
