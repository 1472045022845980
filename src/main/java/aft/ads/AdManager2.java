/*
 * Static entry points for getting an ad by content type, package and source, and for a timeout
 * check; each method, getLoader included, returns whatever JniLib1691025539 returns.
 */
package aft.ads;

import aft.core.AdInfo;
import aft.model.ContentType;

import com.fort.andJni.JniLib1691025539;

public final class AdManager2 {
    private static AdRequester loader;

    private static AdRequester getLoader() {
        return (AdRequester) JniLib1691025539.cL(181);
    }

    /**
     * Same lookup as getAd, with a CTA label and the click-count and hide-title flags passed along
     * as well.
     */
    public static AdInfo getAdWithOptions(ContentType type, String packageName, String adSource, String ctaButtonLabel, boolean countClick, boolean hideTitle) {
        return (AdInfo) JniLib1691025539.cL(type, packageName, adSource, ctaButtonLabel, countClick, hideTitle, 183);
    }

    public static AdInfo getAd(ContentType type, String packageName, String adSource) {
        return (AdInfo) JniLib1691025539.cL(type, packageName, adSource, 182);
    }

    public static boolean isTimedOut(long timeoutMs) {
        return JniLib1691025539.cZ(timeoutMs, 184);
    }
}
