/*
 * Locks the app behind VerifyCodedLockActivity when a user with a password returns after being
 * away for at least two seconds. markBackgroundTime stamps the exit time when a screen that is not
 * exempt is left. lockIfIdle compares that time with now, re-arms the guard, and on launch disarms
 * it and stamps the time again.
 */
package com.cyviren.compass.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.BadParcelableException;

import com.cyviren.compass.account.Account;
import com.cyviren.compass.ui.Navigate;
import com.cyviren.compass.ui.account.VerifyCodedLockActivity;
import com.cyviren.compass.wap.ui.WapLauncherActivity;

/**
 * 锁屏校验：记录离开时间，回到前台且间隔不小于 2 秒时拉起 VerifyCodedLockActivity。
 */
public class LockGuard {
    /**
     * Static, so every LockGuard shares one timestamp; starting at 0 means the first check after
     * process start always passes the two-second gap.
     */
    private static long lastBackgroundTime = 0L;
    private boolean lockArmed = true;

    public boolean isLockExempt(Activity activity) {
        if (activity == null) return true;
        if (activity instanceof VerifyCodedLockActivity
                || activity instanceof Navigate
                || activity instanceof WapLauncherActivity) {
            return true;
        }
        Intent intent = activity.getIntent();
        if (intent == null) return false;
        try {
            return intent.getBooleanExtra("com.jaldevel.drive.extra.LOCKABLE", false);
        } catch (BadParcelableException e) {
            return false;
        }
    }

    public void markBackgroundTime(Activity activity) {
        if (!Account.INSTANCE.hasPassword()) return;
        // The lock screen itself is exempt from being locked, yet it still records its exit, and
        // only when it is actually finishing.
        if (isLockExempt(activity) && !(activity instanceof VerifyCodedLockActivity)) return;
        if (!lockArmed) return;
        if (activity instanceof VerifyCodedLockActivity && !activity.isFinishing()) return;
        lastBackgroundTime = System.currentTimeMillis();
    }

    public void lockIfIdle(Activity activity) {
        lockArmed = true;
        if (!Account.INSTANCE.hasPassword()) return;
        if (isLockExempt(activity)) return;
        long now = System.currentTimeMillis();
        // E.g. left at 10000 ms and back at 11500 gives 1500, so no lock; back at 12000 gives
        // 2000, so it locks.
        boolean pastDebounce = (now - lastBackgroundTime) >= 2000L;
        if (!pastDebounce) return;
        if (!Account.INSTANCE.hasValidSession()) return;
        lockArmed = false;
        // Restamping now stops a second call within two seconds from opening another lock screen.
        lastBackgroundTime = now;
        try {
            Intent lockIntent = new Intent(activity.getApplicationContext(), VerifyCodedLockActivity.class);
            Intent current = activity.getIntent();
            if (current != null) {
                // Forwards the current screen's arguments to the lock screen; if they cannot be
                // unparcelled, the catch retries without them.
                lockIntent.putExtras(current);
            }
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(lockIntent);
        } catch (BadParcelableException e) {
            Intent plainLockIntent = new Intent(activity.getApplicationContext(), VerifyCodedLockActivity.class);
            plainLockIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(plainLockIntent);
        }
    }
}
