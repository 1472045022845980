package aft.util;

import android.text.TextUtils;

import aft.data.AdData;
import aft.data.AdField;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which ads' materials are ready: an image ad is available when its image is a reachable url or an
 * existing local file. prepare remembers the ad, update stamps its last use.
 */
public final class AdCacheUtils {
    private static final Map<String, Long> lastUsed = new ConcurrentHashMap<>();

    private AdCacheUtils() {
    }

    public static boolean isAvailable(AdData ad) {
        if (ad == null) {
            return false;
        }
        String url = ad.getUrl(AdField.IMAGE_URL);
        if (TextUtils.isEmpty(url)) {
            url = ad.getUrl(AdField.BACKGROUND);
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return true;
        }
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        return new File(path).exists();
    }

    public static void prepare(AdData ad) {
        if (ad != null && ad.getId() != null && !lastUsed.containsKey(ad.getId())) {
            lastUsed.put(ad.getId(), 0L);
        }
    }

    public static void update(AdData ad) {
        if (ad != null && ad.getId() != null) {
            lastUsed.put(ad.getId(), System.currentTimeMillis());
        }
    }
}
