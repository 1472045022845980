/*
 * Per-context requester holding one AdInfo per slot (interstitial, reward, banner, secondary,
 * fallback, primary). Construction, lookup, key resolution, activation and reload are all run by
 * JniLib1691025539 with this instance passed in, and no Java code here assigns the slot fields.
 * AdRequester$1 reaches reload from delayed work.
 */
package aft.ads;

import aft.core.AdInfo;
import aft.model.ContentType;
import aft.util.AdUtils;

import android.content.Context;

import com.fort.andJni.JniLib1691025539;

public final class AdRequester {
    private Context context;
    private AdInfo interstitialAd;
    private AdInfo rewardAd;
    private AdInfo bannerAd;
    private AdInfo secondaryAd;
    private AdInfo fallbackAd;
    private AdInfo primaryAd;

    public AdRequester(Context context, AdInfo ad) {
        JniLib1691025539.cV(this, context, ad, 171);
    }

    /**
     * Like the two-argument constructor, with a flag forwarded for whether to refresh right away.
     */
    public AdRequester(Context context, AdInfo ad, boolean refreshImmediately) {
        JniLib1691025539.cV(this, context, ad, refreshImmediately, 172);
    }

    public AdInfo getAd() {
        return (AdInfo) JniLib1691025539.cL(this, 168);
    }

    public AdInfo requestAd(ContentType type, String packageName, String adSource) {
        return (AdInfo) JniLib1691025539.cL(this, type, packageName, adSource, 169);
    }

    public AdInfo requestAdWithOptions(ContentType type, String packageName, String adSource, String ctaButtonLabel, boolean countClick, boolean hideTitle) {
        return (AdInfo) JniLib1691025539.cL(this, type, packageName, adSource, ctaButtonLabel, countClick, hideTitle, 170);
    }

    private String resolveKey(AdInfo ad, String requestedKey, boolean allowBackup) {
        return (String) JniLib1691025539.cL(this, ad, requestedKey, allowBackup, 173);
    }

    private void setActive(boolean active) {
        JniLib1691025539.cV(this, active, 174);
    }

    private AdInfo createAd(ContentType type, String packageName, String adSource) {
        return (AdInfo) JniLib1691025539.cL(this, type, packageName, adSource, 175);
    }

    /**
     * Refreshes whatever getAd currently returns, through AdUtils.
     */
    private void refresh() {
        AdUtils.refresh(getAd());
    }

    final void reload() {
        JniLib1691025539.cV(this, 176);
    }
}
