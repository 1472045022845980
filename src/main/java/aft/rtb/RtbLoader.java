/*
 * Adds a main-thread Handler to RtbBaseLoader. Message 1 runs doLoad, and message 2 runs
 * onLoadFailed with the AdError in obj. checkAndLoad queues message 1 when an ad exists. start
 * chooses a path by ad type: a VAST ad goes to loadDirectAd or requestVastAd depending on
 * isVastMode, an image ad goes to loadDefaultAd, and anything else to loadFallbackAd.
 * requestVastAd races a timeout against VastLoader, and the vastResponded and timedOut flags make
 * sure only the first result is reported.
 */
package aft.rtb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import aft.ad.AdTypeUtils;
import aft.util.AdCacheUtils;
import aft.vast.VastLoader;
import aft.config.FeatureFlags;

import com.jallevio.ads.AdError;
import com.fort.andJni.JniLib1691025539;

public abstract class RtbLoader extends RtbBaseLoader {
    private Handler handler;

    /**
     * Both flags are shared by requestVastAd's timeout runnable and its VastLoader callback.
     */
    boolean vastResponded = false;
    boolean timedOut;

    protected RtbLoader(Context context, String placementId) {
        super(context, placementId);
        // The handler is created after the super constructor, so it does not exist yet while the
        // RtbBaseLoader constructor runs.
        initHandler();
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                long endTime = System.currentTimeMillis();
                long startTime1 = RtbLoader.this.startTime;
                try {
                    // 1: load, 2: failure carrying an AdError in obj
                    switch (msg.what) {
                        case 1:
                            doLoad();
                            break;
                        case 2:
                            // A missing or non-AdError obj, such as null, falls back to
                            // UNKNOWN_ERROR.
                            AdError error = AdError.UNKNOWN_ERROR;
                            if (msg.obj instanceof AdError) {
                                error = (AdError) msg.obj;
                            }

                            onLoadFailed(error);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // An exception from doLoad or onLoadFailed becomes AdError 2001 carrying its
                    // message. If onLoadFailed throws again here, that exception leaves
                    // handleMessage.
                    onLoadFailed(new AdError(2001, e.getMessage()));
                }
            }
        };
    }

    protected abstract void doLoad();

    protected abstract void onLoadFailed(AdError error);

    @Override
    protected boolean checkAndLoad(boolean force) {
        if (getAd() == null) {
            notifyError(AdError.NO_FILL);
            return false;
        }

        // doLoad runs later on the main thread, not in this call, and both branches return false.
        handler.sendMessage(handler.obtainMessage(1));
        return false;
    }

    private void onVastReady() {
        JniLib1691025539.cV(this, 416);
    }

    private void requestVastAd() {
        // Fails the load when no VAST response arrives before the timeout
        Handler handler1 = new Handler(Looper.getMainLooper());
        // The timeout is scheduled first, in every case. When content is empty, vastResponded is
        // already true by the time the runnable fires, so it does nothing.
        handler1.postDelayed(new Runnable() {
            {
                JniLib1691025539.cV(this, RtbLoader.this, 400);
            }

            @Override
            public void run() {
                if (!vastResponded) {
                    // Setting timedOut makes any later VastLoader callback return at once, so only
                    // one outcome is reported.
                    timedOut = true;
                    notifyError(AdError.DOWNLOAD_VAST_ERROR);
                }
            }
        }, FeatureFlags.getVastTimeout());

        // This branch covers both null and empty VAST content.
        if (TextUtils.isEmpty(getAd().getVastContent())) {
            vastResponded = true;
            notifyError(AdError.NO_VAST_CONTENT_ERROR);
        } else {
            VastLoader.load(context, getAd(), getAd().getVastContent(), true,
                    new VastLoader.Callback() {
                        {
                            JniLib1691025539.cV(this, RtbLoader.this, 401);
                        }

                        @Override
                        public void onFailed(String s) {
                            if (timedOut) {
                                return;
                            }

                            vastResponded = true;
                            // Only the exact text "No Vast Content" maps to NO_VAST_CONTENT_ERROR;
                            // any other message counts as a download failure.
                            if (TextUtils.equals("No Vast Content", s)) {
                                notifyError(AdError.NO_VAST_CONTENT_ERROR);
                            } else {
                                notifyError(AdError.DOWNLOAD_VAST_ERROR);
                            }
                        }

                        @Override
                        public void onLoaded() {
                            if (timedOut) {
                                return;
                            }

                            vastResponded = true;
                            // An exception from onVastReady is reported as NO_VAST_CONTENT_ERROR
                            // and is not rethrown.
                            try {
                                onVastReady();
                            } catch (Exception e) {
                                notifyError(AdError.NO_VAST_CONTENT_ERROR);
                            }
                        }
                    });
        }
    }

    private void loadDirectAd() {
        JniLib1691025539.cV(this, 417);
    }

    private void loadDefaultAd() {
        System.currentTimeMillis();
        // A cached ad goes straight to onVastReady, and one that is not cached fails with
        // DIS_CONDITION_ERROR.
        if (AdCacheUtils.isAvailable(getAd())) {
            onVastReady();
        } else {
            notifyError(AdError.DIS_CONDITION_ERROR);
        }
    }

    private void loadFallbackAd() {
        JniLib1691025539.cV(this, 418);
    }

    @Override
    protected void start() {
        if (getAd() == null) {
            notifyError(AdError.NO_FILL);
            return;
        }
        // VAST is checked before image, so an ad matching both types takes the VAST path.
        if (AdTypeUtils.isVastType(getAd())) {
            if (isVastMode()) {
                loadDirectAd();
            } else {
                requestVastAd();
            }
        } else if (AdTypeUtils.isImageType(getAd())) {
            loadDefaultAd();
        } else {
            loadFallbackAd();
        }
        // prepare and update run after whichever path was taken, even when that path reported an
        // error. They are skipped only when there is no ad.
        AdCacheUtils.prepare(getAd());

        AdCacheUtils.update(getAd());
    }

    @Override
    protected void notifyError(AdError error) {
        JniLib1691025539.cV(this, error, 415);
    }
}
