package aft.util;

import aft.core.AdInfo;

public final class AdUtils {
    private AdUtils() {
    }

    /** Marks the ad as refreshed now; a null ad is left alone. */
    public static void refresh(AdInfo ad) {
        if (ad != null) {
            ad.setRefreshTime(System.currentTimeMillis());
        }
    }
}
