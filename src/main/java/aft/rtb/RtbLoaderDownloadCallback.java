/*
 * Passes a download result to one RtbLoader. onFailed reports DOWNLOAD_VIDEO_ERROR through the
 * loader's notifyError, and onCompleted is a single call that passes startTime along.
 */
package aft.rtb;

import aft.download.DownloadCallback;

import com.jallevio.ads.AdError;
import com.fort.andJni.JniLib1691025539;

class RtbLoaderDownloadCallback implements DownloadCallback {
    RtbLoader loader;

    RtbLoaderDownloadCallback(RtbLoader loader) {
        JniLib1691025539.cV(this, loader, 406);
    }

    @Override
    public void onCompleted(long startTime) {
        JniLib1691025539.cV(this, startTime, 405);
    }

    @Override
    public void onFailed() {
        loader.notifyError(AdError.DOWNLOAD_VIDEO_ERROR);
    }
}
