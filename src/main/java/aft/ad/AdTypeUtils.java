package aft.ad;

import aft.data.AdData;

public final class AdTypeUtils {
    private AdTypeUtils() {
    }

    public static boolean isVastType(AdData adData) {
        return adData != null && adData.getCreativeType() == AdData.TYPE_VAST;
    }

    public static boolean isImageType(AdData adData) {
        return adData != null && adData.getCreativeType() == AdData.TYPE_IMAGE;
    }
}
