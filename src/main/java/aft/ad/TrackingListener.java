package aft.ad;

import java.util.Map;

/** Receives an ad's tracking events (with their tracker urls) and its status changes. */
public interface TrackingListener {
    void onTrackEvent(String action, String url, Map<String, String> trackers);

    void onTrack(String status, Map<String, String> info);
}
