/*
 * Implements TrackingListener on behalf of one RtbBaseLoader kept in the loader field. The
 * constructor and both callbacks are each a single JniLib1691025539 call.
 */
package aft.rtb;

import aft.ad.TrackingListener;

import com.fort.andJni.JniLib1691025539;

import java.util.Map;

class RtbBaseLoaderTrackingListener implements TrackingListener {
    RtbBaseLoader loader;

    RtbBaseLoaderTrackingListener(RtbBaseLoader loader) {
        JniLib1691025539.cV(this, loader, 421);
    }

    @Override
    public void onTrackEvent(String action, String emptyUrl, Map<String, String> startTrackers) {
        JniLib1691025539.cV(this, action, emptyUrl, startTrackers, 419);
    }

    @Override
    public void onTrack(final String status, final Map<String, String> error) {
        JniLib1691025539.cV(this, status, error, 420);
    }
}
