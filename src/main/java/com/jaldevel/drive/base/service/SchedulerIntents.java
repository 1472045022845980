package com.jaldevel.drive.base.service;

import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.db.UserSession;

/**
 * What the scheduler's intent handlers read from an intent: the credentials and the result
 * receiver that the service launchers put in, and whether the intent may run for the session
 * that is logged in now.
 */
final class SchedulerIntents {
    static final String EXTRA_BDUSS = "com.jaldevel.drive.extra.BDUSS";
    static final String EXTRA_UID = "com.jaldevel.drive.extra.UID";
    static final String EXTRA_RESULT_RECEIVER = "com.jaldevel.drive.extra.RESULT_RECEIVER";

    private SchedulerIntents() {
    }

    static String bduss(Intent intent) {
        return intent.getStringExtra(EXTRA_BDUSS);
    }

    static String uid(Intent intent) {
        return intent.getStringExtra(EXTRA_UID);
    }

    static ResultReceiver receiver(Intent intent) {
        return intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
    }

    /**
     * An intent made for another account than the one logged in now is dropped, and so is one
     * made while nobody is logged in, unless its action runs without an account.
     */
    static boolean mayRun(Intent intent, boolean runsWithoutAccount) {
        String bduss = bduss(intent);
        if (bduss != null && !bduss.equals(UserSession.getBduss())) {
            return false;
        }
        return UserSession.isLoggedIn() || runsWithoutAccount;
    }
}
