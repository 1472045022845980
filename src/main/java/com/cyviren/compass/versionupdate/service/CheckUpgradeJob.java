/*
 * Background timed job that looks up the upgrade version through DeviceUtil and reports the
 * outcome to a ResultReceiver. The lookup runs even when no receiver was given, and its result is
 * then dropped.
 */
package com.cyviren.compass.versionupdate.service;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.cyviren.compass.util.DeviceUtil;
import com.cyviren.compass.versionupdate.io.model.Version;

import java.lang.ref.WeakReference;

class CheckUpgradeJob extends TimedJob {
    /**
     * May be null, in which case nothing is sent.
     */
    private final ResultReceiver resultReceiver;

    public CheckUpgradeJob(
            Context mContext,
            ResultReceiver receiver,
            String appid,
            String type) {
        // Name under which TimedJob tracks this job.
        super("CheckUpgradeJob");
        WeakReference<Context> mContextRef = new WeakReference<>(mContext);
        resultReceiver = receiver;
    }

    @Override
    protected void performExecute() {
        try {
            // Runs before the receiver check, so the lookup happens whether or not anyone listens.
            Version version = DeviceUtil.getUpgradeVersion();
            if (resultReceiver == null) {
                return;
            }
            // Receivers rely on these codes: 1 carries the Version under "com.jaldevel.drive.RESULT",
            // and 2 means none, with an empty Bundle.
            if (version != null) {
                Bundle resultData = new Bundle();
                resultData.putParcelable("com.jaldevel.drive.RESULT", version);
                // Version is sent as a Parcelable, so receivers read it back with the matching
                // getParcelable key.
                resultReceiver.send(1, resultData);
            } else {
                resultReceiver.send(2, Bundle.EMPTY);
            }

        } catch (Exception e) {
            // failures of the check are ignored
        }
    }
}
