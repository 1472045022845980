package aft.helper;

import android.text.TextUtils;

import aft.data.AdData;
import aft.data.AdField;

public final class AdTypeUtils {
    private AdTypeUtils() {
    }

    /** A video ad is typed video or carries a video asset. */
    public static boolean isVideoAd(AdData adData) {
        return adData != null && (adData.getCreativeType() == AdData.TYPE_VIDEO
                || !TextUtils.isEmpty(adData.getUrl(AdField.VIDEO)));
    }
}
