/*
 * Serves as the shared base for RTB ad loaders. It holds the context, placement id, tracking
 * listener, current ad and timing fields. load() is the public entry point. It fails through
 * notifyError when the network state shows no connection or the placement id is empty. Otherwise
 * it records startTime and runs prepareLoad, handing it to ThreadManager when called from the main
 * thread. Subclasses supply request creation, the start and check-and-load steps, and error
 * reporting.
 */
package aft.rtb;

import aft.ad.TrackingListener;
import aft.data.AdData;
import aft.util.AppContextHolder;
import aft.util.NetworkStatus;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.jallevio.ads.AdError;
import com.jallevio.ads.DelayRunnableWork;
import com.jallevio.ads.ThreadManager;
import com.fort.andJni.JniLib1691025539;

public abstract class RtbBaseLoader {
    public static String TAG = "RTBBaseLoader";

    protected Context context;
    protected String placementId;
    protected TrackingListener eventListener;
    /**
     * This is private and reached by subclasses only through getAd; it may be null when nothing
     * has loaded.
     */
    private AdData ad;

    /**
     * This is wall-clock milliseconds, set in load() just before the thread check.
     */
    protected long startTime;
    protected long timeoutMillis;

    protected RtbBaseLoader(Context ctx, String pid) {
        JniLib1691025539.cV(this, ctx, pid, 411);
    }

    private void prepareLoad() {
        JniLib1691025539.cV(this, 414);
    }

    private void runLoad() {
        JniLib1691025539.cV(this, 413);
    }

    public void load() {
        Pair<Boolean, Boolean> pair = NetworkStatus.getNetworkState(AppContextHolder.getContext());
        // The load fails only when both flags are false; one true flag is enough to go on.
        if (!pair.first && !pair.second) {
            notifyError(AdError.NETWORK_ERROR);
            return;
        }

        // This catches both a null and an empty placement id.
        if (TextUtils.isEmpty(placementId)) {
            notifyError(AdError.PARAMETER_ERROR);
            return;
        }

        // It is taken before the thread hop, so any time spent waiting in ThreadManager counts
        // from here.
        startTime = System.currentTimeMillis();
        // Loading must not run on the main thread
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            ThreadManager.getInstance().run(new DelayRunnableWork() {
                @Override
                public void execute() {
                    prepareLoad();
                }
            }, 4);
        } else {
            // On a background thread prepareLoad runs at once, in the caller's thread.
            prepareLoad();
        }
    }

    public boolean isReady() {
        return JniLib1691025539.cZ(this, 407);
    }

    protected abstract boolean checkAndLoad(boolean load);

    protected abstract void onLoadStart();

    protected abstract void start();

    protected abstract com.jallevio.request.AdRequest createRequest();

    protected abstract void notifyError(AdError error);

    protected boolean isVastMode() {
        return JniLib1691025539.cZ(this, 408);
    }

    protected boolean isDirectMode() {
        return JniLib1691025539.cZ(this, 409);
    }

    private int parseInt(String value) {
        return JniLib1691025539.cI(this, value, 412);
    }

    public void release() {
        JniLib1691025539.cV(this, 410);
    }

    /**
     * This may return null; RtbLoader checks for that before every use.
     */
    public AdData getAd() {
        return ad;
    }
}
